/*
 * Tests how JsonData turns catalog references into the lists and names kept in preferences. Before
 * each test, seed stores JsonData's default structures under "jsonData", "refTypeNames" and
 * "buttonSettings". A test then feeds Ref batches through setRefData and reads the stored JSON
 * back through list and names. The cases cover the handling of each flags pattern, the column
 * count of stored and loaded rows, a batch cut short by a Ref without flags, and how pending tasks
 * are chosen and removed.
 */
package dk.mivemex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class JsonDataTest extends AppTest {
    private final JsonData jsonData = new JsonData();
    private final AppSharedPreferences prefs = new AppSharedPreferences();

    @Before
    public void seed() {
        // Seeding before every test gives setRefData full default structures to update, so each
        // test starts from the same state.
        prefs.setString(context, "jsonData", jsonData.generateRefStructure().toString());
        prefs.setString(context, "refTypeNames", jsonData.generateRefTypeStructure().toString());
        prefs.setString(context, "buttonSettings", jsonData.defaultButtonSettings().toString());
    }

    /**
     * Only t[1] and d[0] are set here. Tests that need more fields set t[2..4] and d[1..4] on the
     * result.
     */
    private Ref ref(String flags, int type, String no, String text, double value) {
        Ref ref = new Ref();
        ref.flags = flags;
        ref.type = type;
        ref.no = no;
        ref.t[1] = text;
        ref.d[0] = value;
        return ref;
    }

    private JSONArray list(String key) throws Exception {
        return new JSONObject(prefs.getString(context, "jsonData")).getJSONArray(key);
    }

    private String names(String key) throws Exception {
        return new JSONObject(prefs.getString(context, "refTypeNames")).getJSONArray(key).toString();
    }

    @Test
    public void eachFlagsPrefixHasItsHandler() throws Exception {
        // The header Ref's t[2] "3" reappears as the second field of list 4's name row, and as the
        // last column of its header row.
        Ref header = ref("_01300000", 4, "", "Maskine", 0);
        header.t[2] = "3";
        Ref pending = ref("_00010000", 6, "61", "Reparation", 5);
        pending.t[2] = "Timer";
        pending.d[2] = 1d;
        Ref buttons = ref("_00000010", 0, "", "ARBEJDE", 0);
        buttons.t[2] = "112233FF";
        buttons.t[3] = "00000080";
        buttons.d[1] = 0d;
        // The batch holds one Ref for each flags pattern in use, ending with the unhandled
        // "_99999999" for type 12, whose list stays empty.
        jsonData.setRefData(context, new Ref[]{
                header,
                ref("_00000000", 4, "41", "Boremaskine", 2),
                ref("_00000000", 4, "42", "Sav", 2),
                ref("_00000000", 4, "41", "Borehammer", 3),
                ref("_10000000", 4, "42", null, 0),
                ref("_00000000", 5, "51", "Kran", 0),
                ref("_11000000", 5, "", null, 0),
                pending,
                ref("_00001000", 7, "", "Objekt", 5),
                ref("_00000100", 8, "81", "Gruppe", 1),
                ref("_00000001", 9, "91", "Notat", 2),
                ref("_01000000", 10, "", "Navn", 0),
                ref("_01000100", 11, "", "Gruppenavn", 0),
                buttons,
                ref("_99999999", 12, "121", "Ukendt", 0)});

        // List 4's name row is built from the header Ref: its text, its t[2], and "0".
        assertEquals("[\"Maskine\",\"3\",\"0\"]", names("4"));
        // header first, a known objectNo updated in place, a removed one gone
        assertEquals("[\"\",\"\",\"4\",\"\",\"3\"]", list("4").get(0).toString());
        // Only the header and objectNo 41 remain. The second Ref for 41 replaced "Boremaskine"
        // with "Borehammer" and value 3, and the "_10000000" Ref removed 42 ("Sav").
        assertEquals(2, list("4").length());
        assertEquals("Borehammer", list("4").getJSONArray(1).getString(1));
        assertEquals("3", list("4").getJSONArray(1).getString(3));
        // List 5 is empty once the "_11000000" Ref without a number follows row 51.
        assertEquals(0, list("5").length());
        // For the pending type, column 3 holds "1005", not the Ref's value 5. The Ref's t[2]/d[2]
        // pair is saved as dialogInfo under "pendingTaskArray".
        assertEquals("1005", list("6").getJSONArray(0).getString(3));
        assertEquals("[{\"no\":\"61\",\"type\":6,\"dialogInfo\":[[\"Timer\",\"1\"]]}]", prefs.getString(context, "pendingTaskArray"));
        assertEquals("[\"Objekt\",\"1\",\"1105\"]", names("7"));
        assertEquals("5", list("8").getJSONArray(0).getString(6));
        assertEquals("1202", list("9").getJSONArray(0).getString(3));
        assertEquals("[\"Navn\",\"0\",\"0\"]", names("10"));
        assertEquals("[\"Gruppenavn\",\"7\",\"0\"]", names("11"));
        assertEquals(0, list("12").length());
        // The "_00000010" Ref sets the ButtonSettings statics. t[2] "112233FF" becomes 0xFF112233
        // with its last byte moved to the front as alpha, "00000080" becomes 0x80000000, and d[1]
        // 0 turns the task button off.
        assertEquals("ARBEJDE", ButtonSettings.taskText);
        assertEquals(0xFF112233, ButtonSettings.taskColor);
        assertEquals(0x80000000, ButtonSettings.taskTextColor);
        assertEquals(false, ButtonSettings.taskEnabled);
    }

    @Test
    public void storedRowsAndLoadedLinesKeepAllTheirColumns() throws Exception {
        // getData indexes lists by type minus 2: type 8 is data[6], as type 4 is refData[2] below.
        jsonData.setRefData(context, new Ref[]{ref("_00000100", 8, "81", "Gruppe", 1)});
        String[][][] data = jsonData.getData(prefs.getString(context, "jsonData"));
        // The loaded row keeps as many columns as the stored JSON row, including column 6, which
        // holds "5".
        assertEquals(list("8").getJSONArray(0).length(), data[6][0].length);
        assertEquals("5", data[6][0][6]);

        // addRefLine_arrayTest fills jsonData.refData in memory. Type 4 lands at refData[2], and
        // one added line gives a length of 1.
        jsonData.addRefLine_arrayTest(context, ref("_00000000", 4, "41", "Boremaskine", 2));
        assertEquals("Boremaskine", jsonData.refData[2][0][1]);
        assertEquals(1, jsonData.refData[2].length);
    }

    @Test
    public void refWithoutFlagsStopsTheBatchBeforeTheListsAreSaved() throws Exception {
        // The Ref with null flags halts setRefData. The name Ref before it is saved, but no row
        // reaches list 2, not even "Nord" before it.
        jsonData.setRefData(context, new Ref[]{
                ref("_01000000", 2, "", "Kunde", 0),
                ref("_00000000", 2, "21", "Nord", 0),
                ref(null, 2, "22", "Syd", 0),
                ref("_00000000", 2, "23", "Vest", 0)});
        assertEquals("[\"Kunde\",\"0\",\"0\"]", names("2"));
        assertEquals(0, list("2").length());
    }

    @Test
    public void pendingTaskIsChosenByObjectNumberAndRemovedWithItsTask() {
        // first carries three dialog pairs in t[2..4] and d[2..4], and the one with an empty t[3]
        // is dropped, so dialogInfo ends with two entries.
        Ref first = ref("_00010000", 3, "33", "Reparation", 0);
        first.t[2] = "Antal timer";
        first.d[2] = 1d;
        first.t[3] = "";
        first.d[3] = 0d;
        first.t[4] = "Hvad?";
        first.d[4] = 0d;
        jsonData.setRefData(context, new Ref[]{first, ref("_00010000", 3, "34", "Eftersyn", 0)});

        // setPendingTask picks the pending Ref with this number, and getPendingTask reads it back
        // with its type as a string.
        jsonData.setPendingTask(context, "33");
        PendingTask pending = jsonData.getPendingTask(context);
        assertEquals("33", pending.no);
        assertEquals("3", pending.type);
        assertEquals(2, pending.dialogInfo.size());
        assertEquals("Antal timer", pending.dialogInfo.get(0).get(0));
        assertEquals("1", pending.dialogInfo.get(0).get(1));
        assertEquals("Hvad?", pending.dialogInfo.get(1).get(0));

        // an unknown number keeps the chosen task
        jsonData.setPendingTask(context, "99");
        assertEquals("33", jsonData.getPendingTask(context).no);

        // Once 33 is removed by a "_10000000" Ref, setPendingTask("33") finds nothing and leaves
        // 34 chosen.
        jsonData.setRefData(context, new Ref[]{ref("_10000000", 3, "33", null, 0)});
        jsonData.setPendingTask(context, "34");
        jsonData.setPendingTask(context, "33");
        assertEquals("34", jsonData.getPendingTask(context).no);

        // An empty stored value yields a PendingTask whose no is null, not a null object.
        prefs.setString(context, "pendingTask", "");
        assertNull(jsonData.getPendingTask(context).no);
    }
}

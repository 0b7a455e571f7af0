/*
 * Checks the rules the registration jobs rest on: TaskHistory ordering and size limits, the Util
 * date checks and conversions, and how DBHelper stores and reads back unsent registrations. The
 * tests use direct calls with the test context and open no screens. History is persisted through
 * that context, so a TaskHistory or JsonData created later reads what earlier objects stored, and
 * Util.checkDate compares against that stored history.
 */
package dk.mivemex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;

/** The history, date and storage rules that the registration jobs rest on. */
public class RulesTest extends AppTest {

    @Test
    public void historyKeepsNewestFirstWithoutDuplicates() {
        TaskHistory history = new TaskHistory();
        // The "Ind" row carries the "\n** *** **" suffix that removeUnsentText strips from the row
        // whose date it is given.
        history.add(new TaskHistoryObject("Ind\n** *** **", "07:00 02/01/2020", 1), context);
        history.add(new TaskHistoryObject("Ud", "15:30:10 02/01/2020", 2), context);
        // The exact duplicate of the "Ud" row is dropped, so three rows remain.
        history.add(new TaskHistoryObject("Ud", "15:30:10 02/01/2020", 2), context);
        // An empty date is stored as "00:00:00 01/01/1970", and a date without seconds such as
        // "07:00 02/01/2020" gains ":00".
        history.add(new TaskHistoryObject("Gammel", "", 3), context);
        history.removeUnsentText("07:00 02/01/2020", context);

        ArrayList<TaskHistoryObject> rows = history.getArray(context);
        assertEquals(3, rows.size());
        // Rows are sorted by date, not by when they were added. "Gammel" was added last but sorts
        // last, because of its 1970 date.
        assertEquals("Ud", rows.get(0).text);
        assertEquals("Ind", rows.get(1).text);
        assertEquals("07:00:00 02/01/2020", rows.get(1).date);
        assertEquals("00:00:00 01/01/1970", rows.get(2).date);
    }

    @Test
    public void historyDropsTheOldestPastThreeHundred() {
        TaskHistory history = new TaskHistory();
        ArrayList<TaskHistoryObject> old = new ArrayList<>();
        for (int i = 0; i < 301; i++) {
            old.add(new TaskHistoryObject("reg " + i, "", 0));
        }
        // A batch of 301 is cut to the first 300 ("reg 0" to "reg 299"), so "reg 300" is lost.
        history.add(old, context);
        ArrayList<TaskHistoryObject> stored = new JsonData().getTaskListItemArray(context);
        assertEquals(300, stored.size());
        assertEquals("reg 0", stored.get(0).text);
        assertEquals("reg 299", stored.get(299).text);

        // One more row pushes the count past 300, and the list is trimmed to 226: "ny" first, then
        // "reg 0" to "reg 224".
        history.add(new TaskHistoryObject("ny", "", 0), context);
        stored = new JsonData().getTaskListItemArray(context);
        assertEquals(226, stored.size());
        assertEquals("ny", stored.get(0).text);
        assertEquals("reg 224", stored.get(225).text);
    }

    @Test
    public void pushDatesAreComparedWithTheNewestHistoryRow() {
        Util util = new Util();
        // With no history every well-formed date passes. Once a row at 09:00:00 exists, only later
        // dates pass: 09:00:01 passes and 08:59:59 fails. A date in another format, such as
        // "02/01/2020", also fails.
        assertTrue(util.checkDate("2020-01-02 08:00:00.000", context));
        new TaskHistory().add(new TaskHistoryObject("Ind", "09:00:00 02/01/2020", 1), context);
        assertTrue(util.checkDate("2020-01-02 09:00:01.000", context));
        assertFalse(util.checkDate("2020-01-02 08:59:59.000", context));
        assertFalse(util.checkDate("02/01/2020", context));
        // formatDate turns "yyyy-MM-dd HH:mm:ss.SSS" into "HH:mm:ss dd/MM/yyyy" and returns "" for
        // any other format. mivemexDateFormat keeps only the digits down to the minute.
        assertEquals("16:05:07 02/01/2020", util.formatDate("2020-01-02 16:05:07.123"));
        assertEquals("", util.formatDate("16:05 02/01/2020"));
        assertEquals("202001021605", util.mivemexDateFormat("2020-01-02 16:05:07.123"));
    }

    @Test
    public void unsentRegistrationIsReadBackWhole() throws Exception {
        Reg reg = new Reg();
        reg.type = 60;
        reg.startTime = "202001021605";
        reg.comment = "Bem";
        reg.taskDate = "16:05:07 02/01/2020";
        reg.refNo[2] = "1001";
        reg.refNo[18] = "2";
        reg.d[0] = 1.5;
        reg.i[0] = 52;
        JSONObject json = new JsonData().constructRegJson(reg);
        DBHelper db = new DBHelper(context);
        // without the numbers that HttpPost adds, nothing is stored
        assertFalse(db.insertRegistration(json));
        assertEquals(0, db.numberOfRows());
        json.put("Companynumber", COMPANY).put("Personnumber", PERSON).put("RefNo_1", PERSON)
                .put("Latitude", "55.5").put("Longitude", "12.25");
        db.insertRegistration(json);

        Reg back = db.getAllRegistrations().get(0);
        assertEquals(Integer.valueOf(60), back.type);
        // The version is never set on reg, yet it comes back as the running app version.
        assertEquals(Integer.valueOf(new Util().getVersion()), back.version);
        assertEquals(COMPANY, back.companyNumber);
        assertEquals(PERSON, back.personNumber);
        assertEquals("202001021605", back.startTime);
        assertEquals("Bem", back.comment);
        assertEquals("16:05:07 02/01/2020", back.taskDate);
        assertEquals("55.5", back.latitude);
        assertEquals("12.25", back.longitude);
        assertEquals(PERSON, back.refNo[1]);
        assertEquals("1001", back.refNo[2]);
        assertEquals("2", back.refNo[18]);
        assertEquals(Double.valueOf(1.5), back.d[0]);
        assertEquals(Integer.valueOf(52), back.i[0]);

        reg.latitude = "55.5";
        reg.longitude = "12.25";
        // The Reg overload stores the same fields and returns true.
        assertTrue(db.insertRegistration(reg));
        back = db.getAllRegistrations().get(1);
        assertEquals("16:05:07 02/01/2020", back.taskDate);
        assertEquals("55.5", back.latitude);
        assertEquals("12.25", back.longitude);
        reg.refNo = new String[2];
        // With refNo cut to two entries the insert returns false and adds no row, so the count
        // stays at 2.
        assertFalse(db.insertRegistration(reg));
        assertEquals(2, db.numberOfRows());
    }
}

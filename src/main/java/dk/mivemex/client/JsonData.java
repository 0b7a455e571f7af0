/*
 * Keeps the app's reference lists, reference-type names, button settings, pending tasks and task
 * history as JSON text in shared preferences, and turns that text into arrays, lists and objects
 * for other code. setRefData is the main write path: it parses stored "jsonData" into the
 * jsonRefData field, sends each incoming Ref to an add or remove handler chosen by the first nine
 * characters of its flags, and writes the whole object back once at the end. Handlers that touch
 * "refTypeNames", "buttonSettings" or "pendingTaskArray" save those keys at once instead. Readers
 * such as getData, getTaskData and getAbsenceData parse the stored text again and reshape the
 * lists keyed "2" to "19". Most methods catch JSON and index errors, print them and return a
 * default or partial result.
 */
package dk.mivemex.client;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonData {
    /**
     * Keys of the reference lists inside "jsonData", 18 of them from "2" to "19". The generators
     * and getData loop over all of them. getTaskData and getDataOld stop one short of the last
     * key, "19", which getAbsenceData reads on its own.
     */
    public final String[] REF_TYPE = {"2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19"};
    /**
     * Working copy of the stored "jsonData" object. setRefData replaces it on each call, the add
     * and remove handlers change it in memory, and setRefData saves it after the whole batch, so
     * those handlers need setRefData to have loaded it first.
     */
    JSONObject jsonRefData;
    /**
     * Filled by getTaskData with the display name of each non-empty list among the first 17 keys,
     * in key order.
     */
    String[] refTypeNames;
    /**
     * Filled by getTaskData with the REF_TYPE keys of those same lists, so index k here lines up
     * with index k of refTypeNames and refNameArrays.
     */
    ArrayList<String> refTypes;
    /**
     * Filled by getTaskData with the full stored "refTypeNames" entry of each such list.
     */
    String[][] refNameArrays;
    /**
     * Rows per reference type kept as plain arrays by addRefLine_arrayTest, one slot per REF_TYPE
     * key; a slot stays null until a row is added to it.
     */
    String[][][] refData = new String[REF_TYPE.length][][];

    /**
     * Template for a registration. Status and RefNo_0 start as "0" and each other field is put
     * with null. The RefNo_0 to RefNo_18 family (19 keys) matches the slots getLastRegRefNo reads,
     * and the ValueD and ValueI families match the names constructRegJson writes.
     */
    protected JSONObject generateRegStructure() {
        JSONObject regData = null;
        try {
            regData = new JSONObject();
            regData.put("Version", null);
            regData.put("Type", null);
            regData.put("Status", "0");
            regData.put("CompanyNumber", null);
            regData.put("PersonNumber", null);
            regData.put("Starttime", null);
            regData.put("Flags", null);
            regData.put("Comment", null);
            regData.put("TaskDate", null);
            regData.put("Latitude", null);
            regData.put("Longitude", null);
            regData.put("RefNo_0", "0");
            regData.put("RefNo_1", null);
            regData.put("RefNo_2", null);
            regData.put("RefNo_3", null);
            regData.put("RefNo_4", null);
            regData.put("RefNo_5", null);
            regData.put("RefNo_6", null);
            regData.put("RefNo_7", null);
            regData.put("RefNo_8", null);
            regData.put("RefNo_9", null);
            regData.put("RefNo_10", null);
            regData.put("RefNo_11", null);
            regData.put("RefNo_12", null);
            regData.put("RefNo_13", null);
            regData.put("RefNo_14", null);
            regData.put("RefNo_15", null);
            regData.put("RefNo_16", null);
            regData.put("RefNo_17", null);
            regData.put("RefNo_18", null);
            regData.put("ValueD_0", null);
            regData.put("ValueD_1", null);
            regData.put("ValueD_2", null);
            regData.put("ValueD_3", null);
            regData.put("ValueD_4", null);
            regData.put("ValueD_5", null);
            regData.put("ValueD_6", null);
            regData.put("ValueD_7", null);
            regData.put("ValueD_8", null);
            regData.put("ValueD_9", null);
            regData.put("ValueI_0", null);
            regData.put("ValueI_1", null);
            regData.put("ValueI_2", null);
            regData.put("ValueI_3", null);
            regData.put("ValueI_4", null);
            regData.put("ValueI_5", null);
            regData.put("ValueI_6", null);
            regData.put("ValueI_7", null);
            regData.put("ValueI_8", null);
            regData.put("ValueI_9", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return regData;
    }

    /**
     * One empty list under each of the 18 REF_TYPE keys. This is the shape that setRefData,
     * getData and the list handlers expect in "jsonData", since getJSONArray throws for a missing
     * key.
     */
    protected JSONObject generateRefStructure() {
        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject();
            for (int i = 0; i < REF_TYPE.length; i++) {
                jsonData.put(REF_TYPE[i], new JSONArray());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonData;
    }

    /**
     * Same shape as generateRefStructure: one empty array per REF_TYPE key.
     */
    protected JSONObject generateRefTypeStructure() {
        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject();
            for (int i = 0; i < REF_TYPE.length; i++) {
                jsonData.put(REF_TYPE[i], new JSONArray());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonData;
    }

    /**
     * Defaults for the four buttons. Each button gets a label, a background color, a text color
     * and an enabled flag, under the keys that addButtonSettings overwrites and loadButtonSettings
     * reads. Colors are ints in Android's AARRGGBB layout with alpha 0xff, so every default is
     * opaque.
     */
    protected JSONObject defaultButtonSettings() {
        JSONObject buttonSettings = null;
        try {
            buttonSettings = new JSONObject();
            buttonSettings.put("taskText", "OPGAVER");
            buttonSettings.put("absenceText", "FRAV\u00c6R");
            buttonSettings.put("inText", "IND");
            buttonSettings.put("outText", "UD");
            buttonSettings.put("taskColor", 0xff4DD963);      // Default green color
            buttonSettings.put("absenceColor", 0xff0E7AFF);   // Default blue color
            buttonSettings.put("inColor", 0xffffcc00);        // Default yellow color
            buttonSettings.put("outColor", 0xffc53232);       // Default red
            buttonSettings.put("taskTextColor", 0xff000000);
            buttonSettings.put("absenceTextColor", 0xffffffff);
            buttonSettings.put("inTextColor", 0xff000000);
            buttonSettings.put("outTextColor", 0xffffffff);
            buttonSettings.put("taskEnabled", true);
            buttonSettings.put("absenceEnabled", true);
            buttonSettings.put("inEnabled", true);
            buttonSettings.put("outEnabled", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buttonSettings;
    }

    /**
     * Applies a batch of refs to the stored reference lists. Stored "jsonData" must already hold a
     * JSON object, such as the output of generateRefStructure. If it is empty (clearRefData writes
     * "") or does not parse, the method returns before handling any ref. Each ref's flags need at
     * least nine characters for substring(0, 9). A prefix that matches no branch is skipped
     * without notice.
     */
    protected void setRefData(Context context, Ref[] refData) {
        String refDataString;
        AppSharedPreferences appPref = new AppSharedPreferences();

        refDataString = appPref.getString(context, "jsonData");
        try {
            jsonRefData = new JSONObject(refDataString);
        } catch (JSONException e) {
            return;
        }
        // Parsing comes first, so a null batch still reloads jsonRefData from storage; nothing is
        // written back on this path.
        if (refData == null) return;
        for (Ref ref : refData) {
            // An incomplete entry aborts the update without saving
            if (ref == null) return;
            if (ref.flags == null) return;
            // Only these nine characters are compared. Some handlers then read single positions
            // themselves: addRefName checks character 6, which is '1' for "_01000100" and '0' for
            // "_01000000".
            String flagsStart = ref.flags.substring(0, 9);
            if (flagsStart.equals("_00000000")) {
                addTask(context,ref);
            } else if (flagsStart.equals("_01000000")) {
                addRefName(context,ref);
            } else if (flagsStart.equals("_01000100")) {
                addRefName(context,ref);
            } else if (flagsStart.equals("_10000000")) {
                removeTask(context,ref);
            } else if (flagsStart.equals("_11000000")) {
                removeTaskList(ref);
            } else if (flagsStart.equals("_01100000")) {
                // For these four prefixes the handler takes the dialog value from character 3 of
                // flags: "_01100000" gives "1", "_01200000" "2", "_01300000" "3" and "_01400000"
                // "4".
                addRefNameAndDialogType(context,ref, false);
            } else if (flagsStart.equals("_01200000")) {
                addRefNameAndDialogType(context,ref, false);
            } else if (flagsStart.equals("_01300000")) {
                addRefNameAndDialogType(context,ref, false);
            } else if (flagsStart.equals("_01400000")) {
                addRefNameAndDialogType(context,ref, false);
            } else if (flagsStart.equals("_00010000")) {
                addPendingTask(context, ref);
            } else if (flagsStart.equals("_00001000")) {
                // With objectType true the handler uses the fixed value "1" and adds
                // LOOPING_DIALOG to the reference type instead of reading flags.
                addRefNameAndDialogType(context, ref, true);
            } else if (flagsStart.equals("_00000100")) {
                addGroupTask(context, ref);
            } else if (flagsStart.equals("_00000010")) {
                addButtonSettings(context, ref);
            }  else if (flagsStart.equals("_00000001")) {
                addCommentTask(ref);
            }
        }
        // The only write of the working copy, made after every ref is handled. An early return for
        // a null ref or null flags skips it, so list changes from earlier refs in the batch are
        // dropped. Keys the handlers saved directly, such as "refTypeNames" and
        // "pendingTaskArray", keep their changes.
        appPref.setString(context, "jsonData", jsonRefData.toString());
    }

    /**
     * Updates one button from a ref. d[0] picks the button by RegType constant, d[1] above zero
     * enables it, t[1] is the label, and t[2] and t[3] are the background and text colors. Stored
     * "buttonSettings" must hold a full object, such as defaultButtonSettings output, because it
     * is saved and then reloaded key by key. A type that matches no case still saves and reloads
     * the unchanged object.
     */
    private void addButtonSettings(Context context, Ref ref) {
        // If the label, either color, the type or the flag is missing, the stored settings stay as
        // they are.
        if (ref.t[1] == null || ref.t[2] == null || ref.t[3] == null || ref.d[0] == null || ref.d[1] == null) return;
        int type = ref.d[0].intValue();
        boolean enabled = false;
        // A d[1] of 0 or below leaves the button disabled.
        if (ref.d[1].intValue() > 0) enabled = true;
        String text = ref.t[1];
        // Colors arrive as RRGGBBAA and are converted to AARRGGBB
        int bgColor = Color.parseColor("#" + ref.t[2].substring(6, 8) + ref.t[2].substring(0,6));
        int textColor = Color.parseColor("#" + ref.t[3].substring(6, 8) + ref.t[3].substring(0,6));
        JSONObject settings;
        String settingsString;

        try {
            AppSharedPreferences appPref = new AppSharedPreferences();
            settingsString = appPref.getString(context, "buttonSettings");
            settings = new JSONObject(settingsString);
            switch (type) {
                case RegType.TASK:
                    settings.put("taskText", text);
                    settings.put("taskColor", bgColor);
                    settings.put("taskTextColor", textColor);
                    settings.put("taskEnabled", enabled);
                    break;
                case RegType.ABSENCE:
                    settings.put("absenceText", text);
                    settings.put("absenceColor", bgColor);
                    settings.put("absenceTextColor", textColor);
                    settings.put("absenceEnabled", enabled);
                    break;
                case RegType.IN:
                    settings.put("inText", text);
                    settings.put("inColor", bgColor);
                    settings.put("inTextColor", textColor);
                    settings.put("inEnabled", enabled);
                    break;
                case RegType.OUT:
                    settings.put("outText", text);
                    settings.put("outColor", bgColor);
                    settings.put("outTextColor", textColor);
                    settings.put("outEnabled", enabled);
                    break;
            }
            appPref.setString(context, "buttonSettings", settings.toString());
            // Reloading right after saving makes the static ButtonSettings fields reflect the
            // change with no further call.
            loadButtonSettings(context);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a task row to the in-memory list for ref.type, or refreshes the row with the same
     * object number. The row layout is [object no, name, refNo as int, reference type from d[0],
     * GTIN t[2], address t[4]]. Changes stay in jsonRefData until setRefData saves them. ref.d[0]
     * must be set, and t needs at least five entries.
     */
    protected void addTask(Context context, Ref ref) {
        int refNo;
        String objectNo;
        String objectName;
        String referenceType;
        String objectGTIN;
        String addressText;

        if (ref.type == null || ref.no == null || ref.t[1] == null) return;
        refNo = ref.type;
        objectNo = ref.no;
        objectName = ref.t[1];
        referenceType = Integer.toString(ref.d[0].intValue());
        objectGTIN = ref.t[2];
        addressText = ref.t[4];

        // An object number equal to Constants.CATALOG_NO never becomes a row. The method hands off
        // to GetCatalog and returns before the list is touched.
        if (objectNo.equals(Constants.CATALOG_NO)) {
            new GetCatalog(context).execute();
            return;
        }

        try {
            // Check if there are already existing references with the current reference number
            JSONArray taskList = jsonRefData.getJSONArray(Integer.toString(refNo));
            JSONArray newTask = new JSONArray();
            newTask.put(objectNo);
            newTask.put(objectName);
            newTask.put(refNo);
            newTask.put(referenceType);
            newTask.put(objectGTIN);
            newTask.put(addressText);


            // Rows match by column 0 only (see getIndex). On a match the existing row array is
            // edited in place, so it keeps its position in the list. Example: with
            // [["A1","Old",...]], ref no "A1" and name "New", row 0 becomes ["A1","New",...],
            // while ref no "B2" is appended as row 1.
            int i = getIndex(taskList, newTask);
            if (i >= 0) {
                taskList.getJSONArray(i).put(1, objectName);
                taskList.getJSONArray(i).put(2, refNo);
                taskList.getJSONArray(i).put(3, referenceType);
                taskList.getJSONArray(i).put(4, objectGTIN);
                taskList.getJSONArray(i).put(5, addressText);
            } else {
                taskList.put(newTask);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every row whose column 0 equals ref.no from the list for ref.type, then removes the
     * pending-task entry with that number from "pendingTaskArray". The list is rebuilt rather than
     * edited, so all duplicate rows go at once. The pending removal is saved immediately; the list
     * change waits for setRefData.
     */
    protected void removeTask(Context context, Ref ref) {
        int refNo;
        String objectNo;

        if (ref.type == null || ref.no == null) return;
        refNo = ref.type;
        objectNo = ref.no;

        try {
            JSONArray taskList = jsonRefData.getJSONArray(Integer.toString(refNo));
            JSONArray newTaskList = new JSONArray();

            for (int i = 0; i < taskList.length(); i++) {
                // String equals is used, so a row matches only when its column 0 holds a string
                // equal to ref.no.
                if (!taskList.getJSONArray(i).get(0).equals(objectNo)) {
                    newTaskList.put(taskList.get(i));
                }
            }
            // Putting the filtered copy under the same key replaces the old array in jsonRefData.
            jsonRefData.put(Integer.toString(refNo), newTaskList);
            removePendingTask(context, objectNo);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the in-memory list for ref.type. put creates the key if it was absent, so any
     * integer type ends up as a key, not only the REF_TYPE ones.
     */
    protected void removeTaskList(Ref ref) {
        int refNo;
        if (ref.type == null) return;
        refNo = ref.type;

        try {
            JSONArray newTaskList = new JSONArray();
            jsonRefData.put(Integer.toString(refNo), newTaskList);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the display entry for reference type ref.type in "refTypeNames" as [name t[1], "7" or
     * "0", reference type from d[0]], replacing any earlier entry for that number. Unlike the list
     * handlers it saves at once, so the entry survives an aborted setRefData batch. The stored
     * value must already parse as a JSON object, or nothing is written.
     */
    protected void addRefName(Context context, Ref ref) {
        String refTypeName;
        int refNo;
        String newRefName;
        String newRefType;
        String referenceType;

        if (ref.type == null || ref.t[1] == null) return;
        refNo = ref.type;
        newRefName = ref.t[1];
        // From setRefData, character 6 is '1' for the prefix "_01000100" and '0' for "_01000000",
        // the two prefixes that lead here.
        if (ref.flags.charAt(6) == '1') {
            newRefType = "7";
        } else {
            newRefType = "0";
        }
        referenceType = Integer.toString(ref.d[0].intValue());

        AppSharedPreferences appPref = new AppSharedPreferences();
        refTypeName = appPref.getString(context, "refTypeNames");

        try {
            JSONObject refTypeNames = new JSONObject(refTypeName);
            JSONArray newRefTypeName = new JSONArray();
            newRefTypeName.put(newRefName);
            newRefTypeName.put(newRefType);
            newRefTypeName.put(referenceType);
            refTypeNames.put(Integer.toString(refNo), newRefTypeName);
            appPref.setString(context, "refTypeNames", refTypeNames.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like addRefName, but the middle value is a dialog type, and the list for refNo also
     * gets a header row at index 0. The name entry is saved to preferences at once. The header row
     * lives in jsonRefData until setRefData saves it.
     */
    protected void addRefNameAndDialogType(Context context, Ref ref, Boolean objectType) {
        String refTypeName;
        String refTypeValue;
        String newRefTypeName;
        String refPriority;
        String referenceType;
        int refNo;

        if (ref.type == null || ref.t[1] == null || ref.flags == null) return;
        refNo = ref.type;
        newRefTypeName = ref.t[1];
        refPriority = ref.t[2];

        // Example: flags "_01300000" with d[0] = 2 gives the entry [t[1], "3", "2"]. A call with
        // objectType true gives [t[1], "1", (2 + LOOPING_DIALOG) as text].
        if (objectType) {
            refTypeValue = "1";
            referenceType = Integer.toString(ref.d[0].intValue() + Operation.LOOPING_DIALOG);
        } else {
            refTypeValue = String.valueOf(ref.flags.charAt(3));
            referenceType = Integer.toString(ref.d[0].intValue());
        }

        AppSharedPreferences appPref = new AppSharedPreferences();
        refTypeName = appPref.getString(context, "refTypeNames");
        try {
            JSONObject allRefTypeNames = new JSONObject(refTypeName);
            JSONArray newRefTypeNameArray = new JSONArray();
            newRefTypeNameArray.put(newRefTypeName);
            newRefTypeNameArray.put(refTypeValue);
            newRefTypeNameArray.put(referenceType);
            allRefTypeNames.put(Integer.toString(refNo), newRefTypeNameArray);
            // The entry is saved before the list is touched, so it stays stored even when the key
            // below is missing and getJSONArray throws.
            appPref.setString(context, "refTypeNames", allRefTypeNames.toString());

            // The first row of the list holds the header entry for this reference type
            JSONArray taskList = jsonRefData.getJSONArray(Integer.toString(refNo));
            JSONArray newTask = new JSONArray();
            newTask.put("");
            newTask.put("");
            newTask.put(Integer.toString(refNo));
            newTask.put("");
            newTask.put(refPriority);

            // put(0, ...) replaces whatever row 0 holds at the moment. On an empty list the header
            // becomes the first element.
            taskList.put(0, newTask);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a pending-task row [no, name, refNo, d[0] + PENDING_TASK, ""] with no duplicate
     * check, so a repeated number gives a second row. It then records the ref's dialog fields
     * through setPendingTaskData. The row waits for setRefData, but the dialog data is saved at
     * once.
     */
    protected void addPendingTask(Context context, Ref ref) {
        int refNo;
        String objectNo;
        String objectName;
        String referenceType;

        if (ref.type == null || ref.no == null || ref.t[1] == null) return;
        refNo = ref.type;
        objectNo = ref.no;
        objectName = ref.t[1];
        referenceType = Integer.toString(ref.d[0].intValue() + Operation.PENDING_TASK);

        try {
            JSONArray taskList = jsonRefData.getJSONArray(Integer.toString(refNo));
            JSONArray newTask = new JSONArray();
            newTask.put(objectNo);
            newTask.put(objectName);
            newTask.put(refNo);
            newTask.put(referenceType);
            newTask.put("");

            taskList.put(newTask);
            // Runs only after the row has been added, so a missing list key also skips recording
            // the dialog data.
            setPendingTaskData(context, ref);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same upsert as addTask, with the reference type offset by COMMENT_TASK and t[1] kept as the
     * row text. There is no catalog check here, so any object number becomes a row.
     */
    protected void addCommentTask(Ref ref) {
        int refNo;
        String objectNo;
        String objectText;
        String referenceType;
        String objectGTIN;
        String addressText;

        if (ref.type == null || ref.no == null || ref.t[1] == null) return;
        refNo = ref.type;
        objectNo = ref.no;
        objectText = ref.t[1];
        referenceType = Integer.toString(ref.d[0].intValue() + Operation.COMMENT_TASK);
        objectGTIN = ref.t[2];
        addressText = ref.t[4];

        try {
            JSONArray taskList = jsonRefData.getJSONArray(Integer.toString(refNo));
            JSONArray newTask = new JSONArray();
            newTask.put(objectNo);
            newTask.put(objectText);
            newTask.put(refNo);
            newTask.put(referenceType);
            newTask.put(objectGTIN);
            newTask.put(addressText);

            int i = getIndex(taskList, newTask);
            if (i >= 0) {
                taskList.getJSONArray(i).put(1, objectText);
                taskList.getJSONArray(i).put(2, refNo);
                taskList.getJSONArray(i).put(3, referenceType);
                taskList.getJSONArray(i).put(4, objectGTIN);
                taskList.getJSONArray(i).put(5, addressText);
            } else {
                taskList.put(newTask);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Upsert of a seven-column group row: the address is always "" and column 6 is always "5". On
     * a match, put(6, ...) also extends a six-column row written by addTask with the same number
     * to seven columns.
     */
    protected void addGroupTask(Context context, Ref ref) {
        int refNo;
        String objectNo;
        String objectText;
        String referenceType;
        String objectGTIN;
        String addressText;

        if (ref.type == null || ref.no == null || ref.t[1] == null) return;
        refNo = ref.type;
        objectNo = ref.no;
        objectText = ref.t[1];
        referenceType = Integer.toString(ref.d[0].intValue());
        objectGTIN = ref.t[2];
        addressText = "";
        String refPriority = "5";

        try {
            JSONArray taskList = jsonRefData.getJSONArray(Integer.toString(refNo));
            JSONArray newTask = new JSONArray();
            newTask.put(objectNo);
            newTask.put(objectText);
            newTask.put(refNo);
            newTask.put(referenceType);
            newTask.put(objectGTIN);
            newTask.put(addressText);
            newTask.put(refPriority);

            int i = getIndex(taskList, newTask);
            if (i >= 0) {
                taskList.getJSONArray(i).put(1, objectText);
                taskList.getJSONArray(i).put(2, refNo);
                taskList.getJSONArray(i).put(3, referenceType);
                taskList.getJSONArray(i).put(4, objectGTIN);
                taskList.getJSONArray(i).put(5, addressText);
                taskList.getJSONArray(i).put(6, refPriority);
            } else {
                taskList.put(newTask);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the stored lists and pending tasks to "" and clears the pending flag. setRefData and
     * removePendingTask cannot parse "", so "jsonData" needs a JSON object again, such as
     * generateRefStructure output, before the next batch. setPendingTaskData treats "" as an empty
     * list.
     */
    protected void clearRefData(Context context) {
        AppSharedPreferences appPref = new AppSharedPreferences();
        appPref.setString(context, "jsonData", "");
        appPref.setString(context, "pendingTaskArray", "");
        appPref.setBool(context, "isPending", false);
    }

    /**
     * Until a JSON object is stored again, addRefName writes nothing, getRefTypeName returns ""
     * and getRefNameArray returns its three empty strings.
     */
    protected void clearRefTypeNames(Context context) {
        AppSharedPreferences appPref = new AppSharedPreferences();
        appPref.setString(context, "refTypeNames", "");
    }

    /**
     * Scans the first 17 lists (every key but "19"). For each non-empty one, in key order, it
     * records the key, display name and full "refTypeNames" entry in refTypes, refTypeNames and
     * refNameArrays. The returned array is the one allocated here, 17 slots of empty arrays; the
     * results are in the fields. maxRow is only logged.
     */
    protected String[][][] getTaskData(Context context, String refTaskData) {
        String[][][] requestStringData = new String[REF_TYPE.length-1][0][0];

        try {
            JSONObject json = new JSONObject(refTaskData);
            JSONArray refTaskDataArray;
            int maxRow = 0;
            int maxList = 0;

            for (int i = 0; i < REF_TYPE.length-1; i++) {
                refTaskDataArray = json.getJSONArray(REF_TYPE[i]);
                if (refTaskDataArray.length() > 0) {
                    // maxList counts non-empty lists. Example: "2" empty, "3" with 4 rows and "5"
                    // with 1 row give maxList 2, so the arrays below have exactly two slots.
                    maxList++;
                }
                if (refTaskDataArray.length() > maxRow) {
                    maxRow = refTaskDataArray.length();
                }
            }

            refTypeNames = new String[maxList];
            refNameArrays = new String[maxList][];
            // k is the next free slot. It moves only on a non-empty list, which keeps the three
            // fields aligned.
            int k = 0;
            refTypes = new ArrayList<String>();
            Log.i("Max list, Max row", Integer.toString(maxList) + ", " + Integer.toString(maxRow));
            for (int i = 0; i < REF_TYPE.length-1; i++) {
                if (json.getJSONArray(REF_TYPE[i]).length() > 0) {
                    refTypeNames[k] = getRefTypeName(context, REF_TYPE[i]);
                    refNameArrays[k] = getRefNameArray(context, REF_TYPE[i]);
                    refTypes.add(REF_TYPE[i]);
                    k++;
                }
            }
        } catch (JSONException e) {
            // If the text fails to parse or a key is missing in the first loop, the fields keep
            // the values from the previous call.
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return requestStringData;
    }

    /**
     * Reads the rows of list "19", the last REF_TYPE key, from stored "jsonData" into an array
     * with six columns per row. A row with more than six columns throws inside the loop; the catch
     * returns the rows filled so far and null in the rest. Shorter rows leave null in their last
     * columns. An empty list or unreadable text gives a 0×0 array.
     */
    protected String[][] getAbsenceData(Context context) {
        String refTaskData;
        AppSharedPreferences appPref = new AppSharedPreferences();
        refTaskData = appPref.getString(context, "jsonData");

        String[][] requestStringData = new String[0][0];

        try {
            JSONObject json = new JSONObject(refTaskData);
            JSONArray refTaskDataArray = json.getJSONArray(REF_TYPE[REF_TYPE.length-1]);
            JSONArray refTaskDataRowArray;

            if (refTaskDataArray.length() > 0) {
                requestStringData = new String[refTaskDataArray.length()][6];
                for (int i = 0; i < refTaskDataArray.length(); i++) {
                    refTaskDataRowArray = (JSONArray)refTaskDataArray.get(i);
                    for (int j = 0; j < refTaskDataRowArray.length(); j++) {
                        requestStringData[i][j] = refTaskDataRowArray.getString(j);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return requestStringData;
    }

    /**
     * Returns element 0 of the type's "refTypeNames" entry, or "" when the stored text, the key or
     * the entry's contents are missing.
     */
    protected String getRefTypeName(Context context, String refType) {
        String returnString = "";
        String refTypeName;
        AppSharedPreferences appPref = new AppSharedPreferences();
        refTypeName = appPref.getString(context, "refTypeNames");

        try {
            JSONObject refTypeNames = new JSONObject(refTypeName);
            JSONArray tmpRefTypeName = refTypeNames.getJSONArray(refType);
            if (tmpRefTypeName.length() > 0) {
                returnString = tmpRefTypeName.getString(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnString;
    }

    /**
     * Returns the whole stored entry as strings, for example [name, dialog value, reference type].
     * The three empty strings come back only when parsing or the key lookup fails.
     */
    protected String[] getRefNameArray(Context context, String refNo) {
        String refTypeName;
        String[] returnString = new String[3];
        returnString[0] = "";
        returnString[1] = "";
        returnString[2] = "";
        AppSharedPreferences appPref = new AppSharedPreferences();
        refTypeName = appPref.getString(context, "refTypeNames");

        try {
            JSONObject refTypeNames = new JSONObject(refTypeName);
            JSONArray tmpRefTypeName = refTypeNames.getJSONArray(refNo);
            // The array takes the stored entry's length, so an empty entry yields a zero-length
            // array; callers cannot count on three elements.
            returnString = new String[tmpRefTypeName.length()];
            if (tmpRefTypeName.length() > 0) {
                for (int i = 0; i < returnString.length; i++) {
                    if (tmpRefTypeName.getString(i) != null) {
                        returnString[i] = tmpRefTypeName.getString(i);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnString;
    }


    /**
     * Returns RefNo_0 to RefNo_18 of the stored last registration, 19 strings in key order. If a
     * key is missing, getString throws and ends the loop: earlier slots stay filled and later ones
     * stay "".
     */
    protected String[] getLastRegRefNo(Context context) {
        String lastRegData;
        AppSharedPreferences appPref = new AppSharedPreferences();
        lastRegData = appPref.getString(context, "lastReg");
        String[] stringRefData = new String[19];
        String refNo;

        Arrays.fill(stringRefData, "");
        try {
            JSONObject json = new JSONObject(lastRegData);
            if (json.length() > 0) {

                for (int i = 0; i < stringRefData.length; i++) {
                    refNo = json.getString("RefNo_" + Integer.toString(i));
                    if (refNo == null) refNo = "";
                    stringRefData[i] = refNo;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return stringRefData;
    }


    /**
     * Builds the JSON body for a registration. RefNo_0 is always "0" and RefNo_1 always carries
     * personNumber; reg.refNo is read from index 2, so its first two entries are not sent. The
     * three loops run to the length of each array. Any exception is caught, and the object built
     * so far is returned.
     */
    protected JSONObject constructRegJson(Reg reg) {
        Util u = new Util();
        AppJSONObject postArray = new AppJSONObject();

        try {
            postArray.put("Version", u.getVersion());
            postArray.put("Type", reg.type);
            postArray.put("Companynumber", reg.companyNumber);
            postArray.put("Personnumber", reg.personNumber);
            postArray.put("Starttime", reg.startTime);
            postArray.putNoNull("Flags", reg.flags);
            postArray.putNoNull("Comment", reg.comment);
            postArray.putNoNull("TaskDate", reg.taskDate);
            postArray.putNoNull("Latitude", reg.latitude);
            postArray.putNoNull("Longitude", reg.longitude);
            postArray.put("RefNo_0", "0");
            postArray.putNoNull("RefNo_1", reg.personNumber);
            for (int i = 2; i < reg.refNo.length; i++) {
                postArray.put("RefNo_" + Integer.toString(i), reg.refNo[i]);
            }
            for (int i = 0; i < reg.d.length; i++) {
                postArray.putNoNull("ValueD_" + Integer.toString(i), reg.d[i]);
            }
            for (int i = 0; i < reg.i.length; i++) {
                postArray.putNoNull("ValueI_" + Integer.toString(i), reg.i[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return postArray;
    }

    /**
     * Builds a four-key body from the device. Any exception is caught and the object built so far
     * is returned.
     */
    protected JSONObject constructDeviceJson(Device device) {
        AppJSONObject postArray = new AppJSONObject();

        try {
            postArray.put("type", device.type);
            postArray.put("companyNumber", device.companyNumber);
            postArray.put("personNumber", device.personNumber);
            postArray.put("token", device.token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return postArray;
    }

    /**
     * Reads a list of strings stored as JSON array text under arrayName. Empty stored text gives
     * an empty list without parsing. Elements must be JSON strings for the cast, and a JSON error
     * partway returns the items read so far.
     */
    protected ArrayList<String> getArray(Context context, String arrayName) {
        String arrayString = "";
        AppSharedPreferences appPref = new AppSharedPreferences();
        arrayString = appPref.getString(context, arrayName);
        JSONArray array;
        ArrayList<String> stringArray = new ArrayList<String>();

        if (arrayString.isEmpty()) return stringArray;

        try {
            array = new JSONArray(arrayString);
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    stringArray.add((String)array.get(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stringArray;
    }

    /**
     * The inverse of getArray. An empty list is stored as "[]" rather than "", which getArray also
     * reads as an empty list.
     */
    protected void setArray(Context context, String arrayName, ArrayList<String> array) {
        AppSharedPreferences appPref = new AppSharedPreferences();

        try {
            JSONArray stringArray = new JSONArray();
            if (array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    stringArray.put(array.get(i));
                }
            }
            appPref.setString(context, arrayName, stringArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads task history stored under "taskHistoryData" as objects with text, date and color.
     * Empty text gives an empty list, and an entry missing a key stops reading, returning the
     * entries before it.
     */
    protected ArrayList<TaskHistoryObject> getTaskListItemArray(Context context) {
        String arrayString = "";
        AppSharedPreferences appPref = new AppSharedPreferences();
        arrayString = appPref.getString(context, "taskHistoryData");
        JSONArray array;
        ArrayList<TaskHistoryObject> objectArray = new ArrayList<TaskHistoryObject>();

        if (arrayString.isEmpty()) return objectArray;

        try {
            array = new JSONArray(arrayString);
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    objectArray.add(new TaskHistoryObject(object.getString("text"), object.getString("date"), object.getInt("color")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return objectArray;
    }

    /**
     * Replaces the stored history with the whole list, in the format getTaskListItemArray reads
     * back.
     */
    protected void setTaskListItemArray(Context context, ArrayList<TaskHistoryObject> array) {
        AppSharedPreferences appPref = new AppSharedPreferences();

        try {
            JSONArray stringArray = new JSONArray();
            JSONObject object;
            if (array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    TaskHistoryObject item = array.get(i);
                    object = new JSONObject();
                    object.put("text", item.text);
                    object.put("date", item.date);
                    object.put("color", item.color);
                    stringArray.put(object);
                }
            }
            appPref.setString(context, "taskHistoryData", stringArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies stored button settings into the static ButtonSettings fields. With no stored text it
     * returns and the fields keep their values. A missing key stops the copy partway: fields above
     * it are updated and the rest are left unchanged.
     */
    protected void loadButtonSettings(Context context) {
        AppSharedPreferences appPref = new AppSharedPreferences();
        String jsonData = appPref.getString(context, "buttonSettings");

        if (jsonData.isEmpty()) return;

        try {
            JSONObject buttonSettings = new JSONObject(jsonData);
            ButtonSettings.taskText = buttonSettings.getString("taskText");
            ButtonSettings.absenceText = buttonSettings.getString("absenceText");
            ButtonSettings.inText = buttonSettings.getString("inText");
            ButtonSettings.outText = buttonSettings.getString("outText");
            ButtonSettings.taskColor = buttonSettings.getInt("taskColor");
            ButtonSettings.absenceColor = buttonSettings.getInt("absenceColor");
            ButtonSettings.inColor = buttonSettings.getInt("inColor");
            ButtonSettings.outColor = buttonSettings.getInt("outColor");
            ButtonSettings.taskTextColor = buttonSettings.getInt("taskTextColor");
            ButtonSettings.absenceTextColor = buttonSettings.getInt("absenceTextColor");
            ButtonSettings.inTextColor = buttonSettings.getInt("inTextColor");
            ButtonSettings.outTextColor = buttonSettings.getInt("outTextColor");
            ButtonSettings.taskEnabled = buttonSettings.getBoolean("taskEnabled");
            ButtonSettings.absenceEnabled = buttonSettings.getBoolean("absenceEnabled");
            ButtonSettings.inEnabled = buttonSettings.getBoolean("inEnabled");
            ButtonSettings.outEnabled = buttonSettings.getBoolean("outEnabled");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Splits on commas, then trims and strips double quotes from each element after the first;
     * element 0 is kept as it is. Example: X, 3,"abc" becomes ["X","3","abc"]. A comma inside
     * quotes still splits, and String.split drops trailing empty fields.
     */
    protected String[] splitCleanSms(String message) {
        String[] splitData = message.split(",");

        for (int i = 1; i < splitData.length; i++) {
            splitData[i] = splitData[i].trim().replace("\"", "");
        }
        return splitData;
    }

    /**
     * Appends one entry {no, type, dialogInfo} to "pendingTaskArray"; stored "" starts a new list.
     * Each index of t from 2 up with non-empty text and a non-null d adds a pair [label, d as int
     * text], so d must be at least as long as t. Example: t[2] "Qty", d[2] 3 and t[3] "" give
     * [["Qty","3"]]. A number already present is appended again.
     */
    protected void setPendingTaskData(Context context, Ref ref) {
        String refDataString;

        AppSharedPreferences appPref = new AppSharedPreferences();
        refDataString = appPref.getString(context, "pendingTaskArray");

        try {
            JSONObject obj;
            JSONArray dataArray;
            dataArray = new JSONArray();
            if (!refDataString.isEmpty()) {
                dataArray = new JSONArray(refDataString);
            }
            obj = new JSONObject();
            JSONArray dialogInfo = new JSONArray();

            obj.put("no", ref.no);
            obj.put("type", ref.type);

            JSONArray singleDialog;

            for (int i = 2; i < ref.t.length; i++) {
                if (ref.t[i] != null && !ref.t[i].equals("") && ref.d[i] != null) {
                    singleDialog = new JSONArray();
                    singleDialog.put(ref.t[i]);
                    singleDialog.put(Integer.toString(ref.d[i].intValue()));
                    dialogInfo.put(singleDialog);
                }
            }
            obj.put("dialogInfo", dialogInfo);
            dataArray.put(obj);
            appPref.setString(context, "pendingTaskArray", dataArray.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the entry whose "no" equals objectNo into "pendingTask" for getPendingTask. With
     * several matches the last one wins; with none, the previous "pendingTask" value stays.
     */
    protected void setPendingTask(Context context, String objectNo) {
        String dataString;
        AppSharedPreferences appPref = new AppSharedPreferences();
        dataString = appPref.getString(context, "pendingTaskArray");

        try {
            JSONArray tmpArray = new JSONArray(dataString);
            JSONObject obj = new JSONObject();
            if (tmpArray.length() > 0) {
                for (int i = 0; i < tmpArray.length(); i++) {
                    obj = tmpArray.getJSONObject(i);
                    if (obj.get("no").equals(objectNo)) {
                        appPref.setString(context, "pendingTask", obj.toString());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every entry whose "no" equals the given number; removeTask passes an object number.
     * It writes back only when the stored list is non-empty. Stored "" fails to parse, so nothing
     * is written.
     */
    protected void removePendingTask(Context context, String refNo) {
        String refDataString;
        JSONObject obj;
        AppSharedPreferences appPref = new AppSharedPreferences();
        refDataString = appPref.getString(context, "pendingTaskArray");

        try {
            JSONArray dataArray = new JSONArray(refDataString);
            JSONArray tmpArray = new JSONArray();
            if (dataArray.length() > 0) {
                for (int i = 0; i < dataArray.length(); i++) {
                    obj = dataArray.getJSONObject(i);
                    if (!obj.get("no").equals(refNo)) {
                        tmpArray.put(obj);
                    }
                }
                appPref.setString(context, "pendingTaskArray", tmpArray.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the entry that setPendingTask selected. getString turns the stored type into text,
     * and each dialogInfo pair becomes a two-element list [label, value]. dialogInfo is set only
     * after every pair has been read; on a failure it is not assigned here, while no and type may
     * already be set.
     */
    protected PendingTask getPendingTask(Context context) {
        String refDataString;
        AppSharedPreferences appPref = new AppSharedPreferences();
        refDataString = appPref.getString(context, "pendingTask");
        JSONObject dataArray;
        PendingTask pendingTask = new PendingTask();
        ArrayList<ArrayList<String>> outerList = new ArrayList<ArrayList<String>>();

        try {
            dataArray = new JSONObject(refDataString);
            pendingTask.no = dataArray.getString("no");
            pendingTask.type = dataArray.getString("type");
            JSONArray rawArray = dataArray.getJSONArray("dialogInfo");
            if (rawArray.length() > 0) {
                for (int i = 0; i < rawArray.length(); i++) {
                    JSONArray tmpArray = (JSONArray) rawArray.get(i);
                    ArrayList<String> innerList = new ArrayList<String>(2);
                    innerList.add(0, tmpArray.getString(0));
                    innerList.add(1, tmpArray.getString(1));
                    outerList.add(i, innerList);
                }
            }
            pendingTask.dialogInfo = outerList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pendingTask;
    }

    /**
     * Index of the first row whose column 0 equals column 0 of searchRow, or -1. Rows that can't
     * be read are skipped.
     */
    int getIndex(JSONArray jArray, JSONArray searchRow) {
        JSONArray row;
        for (int i = 0; i < jArray.length(); i++) {
            try {
                row = jArray.getJSONArray(i);
                // The two column-0 values are compared with equals, so a string "5" and an integer
                // 5 do not match.
                if (row.get(0).equals(searchRow.get(0))) return i;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Returns a copy without the rows whose column 0 equals searchString and leaves taskList
     * unchanged. Any exception, such as a row that is not an array, stops the copy and returns the
     * rows kept before it.
     */
    protected JSONArray removeRef(JSONArray taskList, String searchString) {
        JSONArray newArray = new JSONArray();
        try {
            for (int i = 0; i < taskList.length(); i++) {
                if (!taskList.getJSONArray(i).get(0).equals(searchString)) {
                    newArray.put(taskList.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return newArray;
    }



    /**
     * Empty pending entry: no and type are "" and dialogInfo is an empty JSON object.
     */
    protected JSONObject generatePendingTaskStructure() {
        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject();
            jsonData.put("no", "");
            jsonData.put("type", "");
            jsonData.put("dialogInfo", new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonData;
    }


    /**
     * One slot per REF_TYPE key up to the last non-empty list, so empty lists before it keep their
     * position. Example: "2" empty and "3" with 4 rows gives maxList 2 and maxRow 4, a 2×4 array
     * of rows as long as the stored ones.
     */
    protected String[][][] getData(String refTaskData) {
        // Returned as it is, 18 empty slots, when parsing or a key lookup fails before the resize
        // below.
        String[][][] requestStringData = new String[REF_TYPE.length][0][0];

        try {
            JSONObject json = new JSONObject(refTaskData);
            JSONArray refTaskDataArray;
            JSONArray refTaskDataRowArray;
            int maxRow = 0;
            int maxList = 0;

            for (int i = 0; i < REF_TYPE.length; i++) {
                refTaskDataArray = json.getJSONArray(REF_TYPE[i]);
                if (refTaskDataArray.length() > 0) {
                    maxList = i+1;
                }
                if (refTaskDataArray.length() > maxRow) {
                    maxRow = refTaskDataArray.length();
                }
            }

            // Each row gets room for its own columns below.
            requestStringData = new String[maxList][maxRow][];
            Log.i("Max list, Max row", Integer.toString(maxList) + ", " + Integer.toString(maxRow));
            // Every list after index maxList - 1 is empty, so this loop never writes past the
            // first dimension. List i always lands in slot i.
            for (int i = 0; i < REF_TYPE.length; i++) {
                refTaskDataArray = json.getJSONArray(REF_TYPE[i]);

                for (int j = 0; j < refTaskDataArray.length(); j++) {
                    refTaskDataRowArray = (JSONArray)refTaskDataArray.get(j);
                    requestStringData[i][j] = new String[refTaskDataRowArray.length()];
                    for (int k = 0; k < refTaskDataRowArray.length(); k++) {
                        requestStringData[i][j][k] = refTaskDataRowArray.getString(k);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return requestStringData;
    }

    /**
     * Deletes rows from the stored lists using a text line. After splitCleanSms, element 2 is the
     * list key and element 3 the object number, and the result is saved at once. Example:
     * D,x,5,"A1" removes the rows with "A1" from list "5". This works on preferences, not on
     * jsonRefData.
     */
    protected void deleteData(Context context, String line) {
        String refListData;
        AppSharedPreferences appPref = new AppSharedPreferences();
        refListData = appPref.getString(context, "jsonData");
        String[] splitData = splitCleanSms(line);

        if (splitData.length < 4) return;
        // With exactly four parts the raw line must end in a double quote: D,x,5,"A1" goes on,
        // while D,x,5,"A1 returns.
        if (splitData.length == 4 && line.charAt(line.length()-1) != '"') return;

        try {
            JSONObject jsonData = new JSONObject(refListData);
            String jsonKey = splitData[2];
            JSONArray jsonRefList = jsonData.getJSONArray(jsonKey);
            jsonData.put(jsonKey, removeRef(jsonRefList, splitData[3]));
            appPref.setString(context, "jsonData", jsonData.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "absenceList" array from the stored "absenceNames" object. An empty list gives a
     * zero-length array; a parse error or missing key leaves the result null.
     */
    protected String[] getAbsenceList(Context context) {
        String refDataString;
        AppSharedPreferences appPref = new AppSharedPreferences();
        refDataString = appPref.getString(context, "absenceNames");
        String[] requestStringData = null;

        try {
            JSONObject json = new JSONObject(refDataString);
            JSONArray absenceList = json.getJSONArray("absenceList");

            if (absenceList.length() == 0 || absenceList == null) {
                return new String[0];
            }

            requestStringData = new String[absenceList.length()];

            for (int i = 0; i < absenceList.length(); i++) {
                requestStringData[i] = absenceList.getString(i);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return requestStringData;
    }

    /**
     * Appends [part 2, part 3, part 4] of newData to the list named by part 1 in the given JSON
     * text and returns the new text, or "" on a JSON error. newData needs at least five parts, and
     * preferences are not touched.
     */
    protected String pushDataOld(String data, String newData) {
        String[] splitData = splitCleanSms(newData);

        try {
            JSONObject jsonData = new JSONObject(data);
            JSONArray jsonRefList = jsonData.getJSONArray(splitData[1]);
            JSONArray newRef = new JSONArray();
            newRef.put(splitData[2]);
            newRef.put(splitData[3]);
            newRef.put(splitData[4]);
            jsonRefList.put(newRef);
            return jsonData.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Preference-based variant of addTask with five-column rows [no, name, refNo, type, t[2]]. On
     * a match only column 1 changes. Both branches save "jsonData" at once instead of waiting for
     * setRefData.
     */
    protected void addRefLine2(Context context, Ref ref) {
        String refDataString;
        JSONObject jsonData;
        JSONArray jsonRefList;
        JSONArray newRefLine;
        int refNo;
        String objectNo;
        String objectName;
        String referenceType;
        String priceText;

        if (ref.type == null || ref.no == null || ref.t[1] == null) return;
        refNo = ref.type;
        objectNo = ref.no;
        objectName = ref.t[1];
        referenceType = Integer.toString(ref.d[0].intValue());
        priceText = ref.t[2];

        if (objectNo.equals(Constants.CATALOG_NO)) {
            new GetCatalog(context).execute();
            return;
        }

        AppSharedPreferences appPref = new AppSharedPreferences();
        refDataString = appPref.getString(context, "jsonData");

        try {
            jsonData = new JSONObject(refDataString);

            // Check if there are already existing references with the current reference number
            jsonRefList = jsonData.getJSONArray(Integer.toString(refNo));
            newRefLine = new JSONArray();
            newRefLine.put(objectNo);
            newRefLine.put(objectName);
            newRefLine.put(refNo);
            newRefLine.put(referenceType);
            newRefLine.put(priceText);

            int i = getIndex(jsonRefList, newRefLine);

            if (i >= 0) {
                jsonRefList.getJSONArray(i).put(1, objectName);
                appPref.setString(context, "jsonData", jsonData.toString());
            } else {
                jsonRefList.put(newRefLine);
                appPref.setString(context, "jsonData", jsonData.toString());
            }
        }  catch (JSONException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same upsert, kept in the refData field instead of JSON. A refNo outside 2 to 19 gives an
     * index outside refData, which is caught with no change. A match replaces the whole row.
     */
    protected void addRefLine_arrayTest(Context context, Ref ref) {
        int refNo;
        String objectNo;
        String objectName;
        String referenceType;
        String priceText;
        int arrayNo;
        String[][] refDataTmp;

        if (ref.type == null || ref.no == null || ref.t[1] == null) return;
        refNo = ref.type;
        objectNo = ref.no;
        objectName = ref.t[1];
        referenceType = Integer.toString(ref.d[0].intValue());
        priceText = ref.t[2];

        if (objectNo.equals(Constants.CATALOG_NO)) {
            new GetCatalog(context).execute();
            return;
        }

        // Example: refNo 5 gives slot 3, and REF_TYPE[3] is "5".
        arrayNo = refNo-2;
        try {
            if (refData[arrayNo] != null) {
                refDataTmp = refData[arrayNo];
            } else {
                refDataTmp = new String[0][];
            }

            List<String[]> oldActivityData = new LinkedList<String[]>();

            for (int i = 0; i < refDataTmp.length; i++) {
                oldActivityData.add(refDataTmp[i]);
            }

            String[] newActivity = new String[]{objectNo, objectName, Integer.toString(refNo), referenceType, priceText};

            Iterator iterator = oldActivityData.iterator();
            while (iterator.hasNext()) {
                String[] tmpArray = (String[]) iterator.next();
                if (tmpArray[0].equals(objectNo)) {
                    // indexOf compares arrays by identity, so it finds the exact row the iterator
                    // returned. set does not change the list's size, and the method returns right
                    // after.
                    oldActivityData.set(oldActivityData.indexOf(tmpArray), newActivity);
                    refData[arrayNo] = oldActivityData.toArray(new String[0][]);
                    return;
                }
            }
            oldActivityData.add(newActivity);
            // Each call stores a fresh array in the slot, so arrays handed out earlier keep the
            // old rows.
            refData[arrayNo] = oldActivityData.toArray(new String[0][]);
        }  catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds nested lists for the first 17 keys and skips empty lists entirely, so the outer index
     * is not tied to the key. With "2" empty and "3" filled, list "3" lands at index 0, unlike
     * getData, which keeps slots by position.
     */
    protected ArrayList<ArrayList<ArrayList<String>>> getDataOld(String refTaskData) {
        ArrayList<ArrayList<ArrayList<String>>> outerList = new ArrayList<ArrayList<ArrayList<String>>>();
        try {
            JSONObject json = new JSONObject(refTaskData);
            JSONArray refTaskDataArray;
            JSONArray refTaskDataRowArray;
            ArrayList<ArrayList<String>> tmpList;

            for (int i = 0; i < REF_TYPE.length-1; i++) {
                refTaskDataArray = json.getJSONArray(REF_TYPE[i]);
                tmpList = new ArrayList<ArrayList<String>>();

                if (refTaskDataArray.length() > 0) {
                    for (int j = 0; j < refTaskDataArray.length(); j++) {
                        refTaskDataRowArray = (JSONArray) refTaskDataArray.get(j);
                        ArrayList<String> innerList = new ArrayList<String>();
                        for (int k = 0; k < refTaskDataRowArray.length(); k++) {
                            innerList.add(refTaskDataRowArray.getString(k));
                        }
                        tmpList.add(innerList);
                    }
                    outerList.add(tmpList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return outerList;
    }
}

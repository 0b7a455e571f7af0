/*
 * Moves history from the old string list under "taskHistory" into TaskHistoryObject entries. Each
 * string becomes an entry with an empty date, which TaskHistory.getArray later turns into the 1970
 * value. Entries are inserted at index 0, reversing the order, and the old list is emptied before
 * the new ones are appended through TaskHistory.add, so a later call finds nothing to move.
 */
package dk.mivemex.client;

import android.content.Context;

import java.util.ArrayList;

public class Updater
{
    void migrateTaskHistoryData(Context context, JsonData jsonData, TaskHistory taskHistory)
    {
        ArrayList<TaskHistoryObject> newTaskList = new ArrayList<>();
        ArrayList<String> oldTaskList = jsonData.getArray(context, "taskHistory");

        if (oldTaskList.size() > 0) {
            for (String taskString : oldTaskList) {
                TaskHistoryObject tli = new TaskHistoryObject(taskString, "", 0xfff0f0f0); // lightgray
                newTaskList.add(0, tli);
            }
            jsonData.setArray(context, "taskHistory", new ArrayList<String>());
            taskHistory.add(newTaskList, context);
        }
    }
}

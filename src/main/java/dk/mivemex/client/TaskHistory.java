/*
 * Keeps the task history in two stored shapes: an older list of plain strings under "taskHistory"
 * (get, update, clear) and a list of TaskHistoryObject entries (getArray, add, clearArray,
 * removeUnsentText). Each method reads the whole stored list through JsonData, changes it in
 * memory and writes it back whole, so nothing is cached between calls. The object list is kept
 * with the newest entry at index 0 by add and is capped at MAX_TASK_COUNT entries. getArray also
 * normalises dates and sorts the entries newest first with Util.convertStringToDate.
 */
package dk.mivemex.client;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TaskHistory
{
    private final int MAX_TASK_COUNT = 300;
    private JsonData jsonData = new JsonData();
    private Util util = new Util();

    /**
     * Builds the display text by walking the string list from the end, so the last stored entry
     * comes first, with a dashed separator after each entry; an empty list gives "".
     */
    protected String get(Context context) {
        ArrayList<String> taskList = jsonData.getArray(context, "taskHistory");
        String taskHistory = "";
        if (taskList.size() == 0) return "";
        for (int i = taskList.size() - 1; i >= 0; i--) {
            taskHistory += taskList.get(i) + "\n--------------------\n";
        }
        return taskHistory;
    }

    /**
     * Only the last stored entry is overwritten, the same one get shows first; an empty list is
     * left unchanged and nothing is written.
     */
    protected void update(String newText, Context context) {
        ArrayList<String> taskList = jsonData.getArray(context, "taskHistory");
        if (taskList.size() == 0) return;
        taskList.set(taskList.size() - 1, newText);
        jsonData.setArray(context, "taskHistory", taskList);
    }

    /**
     * Keeps only the last stored entry and drops the rest, so one entry survives a clear; an empty
     * list is not written at all.
     */
    protected void clear(Context context) {
        ArrayList<String> taskList = jsonData.getArray(context, "taskHistory");
        if (taskList.size() < 1) return;
        ArrayList<String> tmpList = new ArrayList<>();
        tmpList.add(taskList.get(taskList.size() - 1));
        jsonData.setArray(context, "taskHistory", tmpList);
    }

    /**
     * Date fixes are made on the returned entries only and are not written back. A missing date
     * becomes the 1970 value so it sorts last, and a 16 character date lacks seconds, e.g. "12:34
     * 01/02/2020" gets ":00" inserted at index 5 to give "12:34:00 01/02/2020", the format
     * convertStringToDate parses.
     */
    protected ArrayList<TaskHistoryObject> getArray(Context context) {
        ArrayList<TaskHistoryObject> tasks = jsonData.getTaskListItemArray(context);
        for (TaskHistoryObject task : tasks) {
            if (task.date == null || task.date.isEmpty()) {
                task.date = "00:00:00 01/01/1970";
            } else {
                if (task.date.length() == 16) {
                    StringBuilder sb = new StringBuilder(task.date);
                    sb.insert(5, ":00");
                    task.date = sb.toString();
                }
            }
        }
        sortTaskHistory(tasks);
        return tasks;
    }

    /**
     * An entry equal to a stored one, by TaskHistoryObject.equals, is ignored; otherwise it goes
     * to index 0, which keeps the newest first. For example, 301 entries drop to 226.
     */
    protected void add(TaskHistoryObject taskListItem, Context context) {
        ArrayList<TaskHistoryObject> taskList = jsonData.getTaskListItemArray(context);
        for (TaskHistoryObject tli : taskList) {
            if (tli.equals(taskListItem)) return;
        }
        taskList.add(0, taskListItem);
        // Past MAX_TASK_COUNT (300), the 300 / 4 = 75 oldest entries, at the end, are removed.
        if (taskList.size() > MAX_TASK_COUNT) {
            for (int i = 0; i < MAX_TASK_COUNT / 4; i++) {
                taskList.remove(taskList.size() - 1);
            }
        }
        jsonData.setTaskListItemArray(context, taskList);
    }

    /**
     * Keeps only the entry at index 0, the front where the single-entry add inserts, so one entry
     * survives; an empty list is not rewritten.
     */
    protected void clearArray(Context context) {
        ArrayList<TaskHistoryObject> taskList = jsonData.getTaskListItemArray(context);
        if (taskList.size() < 1) return;
        ArrayList<TaskHistoryObject> tmpList = new ArrayList<>();
        tmpList.add(taskList.get(0));
        jsonData.setTaskListItemArray(context, tmpList);
    }

    /**
     * Appends the given entries after the stored ones, so they rank as older in list order, then
     * trims from the end until the list is back at MAX_TASK_COUNT.
     */
    protected void add(ArrayList<TaskHistoryObject> taskListItemList, Context context) {
        ArrayList<TaskHistoryObject> taskList = jsonData.getTaskListItemArray(context);
        taskList.addAll(taskListItemList);
        if (taskList.size() > MAX_TASK_COUNT) {
            // The number of removals needed to get back to the cap, e.g. 310 items gives 10. The
            // oldest entries, at the end, go.
            int toDeleteCount = taskList.size() - MAX_TASK_COUNT;
            for (int i = 0; i < toDeleteCount; i++) {
                taskList.remove(taskList.size() - 1);
            }
        }
        jsonData.setTaskListItemArray(context, taskList);
    }

    protected void removeUnsentText(String date, Context context)
    {
        ArrayList<TaskHistoryObject> taskList = jsonData.getTaskListItemArray(context);
        if (taskList.size() < 1) return;
        for (TaskHistoryObject taskHistoryObject : taskList) {
            // The date string works as the key here. Every matching entry loses the unsent marker
            // that makes the list adapter grey out a row.
            if (taskHistoryObject.date.equals(date)) {
                String text = taskHistoryObject.text;
                if (text.contains(Constants.UNSENT_MESSAGE)) {
                    text = text.replace(Constants.UNSENT_MESSAGE, "");
                    taskHistoryObject.text = text.trim();
                }
            }
        }
        jsonData.setTaskListItemArray(context, taskList);
    }

    /**
     * Sorts in place, newest first, because t2 is compared to t1. A date that fails to parse is
     * taken as the current time, so such entries sort as the newest.
     */
    private void sortTaskHistory(ArrayList<TaskHistoryObject> taskListItemArray)
    {
        Collections.sort(taskListItemArray, new Comparator<TaskHistoryObject>() {
            @Override
            public int compare(TaskHistoryObject t1, TaskHistoryObject t2) {
                return util.convertStringToDate(t2.date).compareTo(util.convertStringToDate(t1.date));
            }
        });
    }
}

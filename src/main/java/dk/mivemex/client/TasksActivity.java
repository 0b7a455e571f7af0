/*
 * Builds one task registration by walking the catalog's task lists in order. onCreate loads the
 * lists from the stored "jsonData", and showList fills the ListView for listIndex. Each pick or
 * temporary order goes through choose, which stores the object number, appends the row text and
 * advances listIndex. When listIndex passes the last list, registerTask posts the Reg in the
 * background, writes the history row and notification state to preferences and returns to
 * MainActivity. reg, taskText and isPending gather the picks across all lists, so they last for
 * the whole walk.
 */
package dk.mivemex.client;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks the catalog's task lists ("2".."18") one after the other. A pick in each list fills
 * reg.refNo for that list, and after the last list the task is registered.
 */
public class TasksActivity extends AppCompatActivity {
    /**
     * onActivityResult matches this request code to the temporary order screen's result.
     */
    static final int TEMPORARY_ORDER_REQUEST = 1;

    JsonData jsonData;
    Util util;
    AppSharedPreferences appSharedPreferences;
    TaskHistory taskHistory;
    ArrayList<ArrayList<ArrayList<String>>> taskLists;
    ArrayList<ArrayList<String>> rows;
    /**
     * taskLists, jsonData.refTypeNames and jsonData.refTypes are all read at this same index, so
     * their entries must line up list by list.
     */
    int listIndex = 0;
    Reg reg = new Reg();
    String taskText = "";
    /**
     * This becomes true only after a pick of a pending-task type, and only then does registerTask
     * store "isPending".
     */
    boolean isPending = false;
    TextView titleView;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasks);
        jsonData = new JsonData();
        util = new Util();
        appSharedPreferences = new AppSharedPreferences();
        taskHistory = new TaskHistory();

        String refData = appSharedPreferences.getString(this, "jsonData");
        jsonData.getTaskData(this, refData);
        taskLists = jsonData.getDataOld(refData);
        // With no lists there is nothing to pick, so the activity closes before any view is looked
        // up.
        if (taskLists.isEmpty()) {
            Toast.makeText(this, "Ingen opgaver", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        titleView = findViewById(R.id.task_list_title);
        listView = findViewById(R.id.task_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes rows, not the raw table. showList leaves header rows out of
                // both rows and the adapter, so the two stay aligned. Column 3 must hold an
                // integer reference type, or parseInt throws.
                ArrayList<String> row = rows.get(position);
                choose(row.get(0), row.get(1), Integer.parseInt(row.get(3)));
            }
        });
        findViewById(R.id.temporary_order_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivityForResult(new Intent(TasksActivity.this, TemporaryOrderActivity.class), TEMPORARY_ORDER_REQUEST);
            }
        });
        showList();
    }

    /**
     * Shows the current list's name over its rows. A header row (empty objectNo) is no choice.
     */
    private void showList() {
        titleView.setText(jsonData.refTypeNames[listIndex]);
        rows = new ArrayList<>();
        List<String> output = new ArrayList<>();
        for (ArrayList<String> row : taskLists.get(listIndex)) {
            // Example: in a list [["","","4","","3"], ["41","Borehammer",...]], only "41
            // Borehammer" is shown and rows holds just that row.
            if (!row.get(0).isEmpty()) {
                rows.add(row);
                output.add(row.get(0) + " " + row.get(1));
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, output));
    }

    private void choose(String objectNo, String text, int referenceType) {
        // The refNo slot is the list's reference type, not its position. With refTypes ["2","4"],
        // a pick in the second list writes refNo[4].
        reg.refNo[Integer.parseInt(jsonData.refTypes.get(listIndex))] = objectNo;
        taskText = taskText.isEmpty() ? text : taskText + "\n" + text;
        // The range is half-open: PENDING_TASK itself counts as pending, while LOOPING_DIALOG does
        // not.
        if (referenceType >= Operation.PENDING_TASK && referenceType < Operation.LOOPING_DIALOG) {
            jsonData.setPendingTask(this, objectNo);
            isPending = true;
        }
        // listIndex advances before the test, so the last pick goes to registerTask and no list
        // past the end is shown.
        listIndex++;
        if (listIndex < taskLists.size()) {
            showList();
        } else {
            registerTask();
        }
    }

    private void registerTask() {
        String taskDate = util.getTaskDate();
        reg.type = RegType.TASK;
        reg.startTime = util.getCurrentTime();
        reg.taskDate = taskDate;
        // The post runs on the thread pool, not the serial executor, and the history row below is
        // written without waiting for its result.
        new HttpPost(this, reg).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The same taskDate goes into reg and into the history row, so both name one registration.
        String infoText = taskText + "\n" + Constants.UNSENT_MESSAGE;
        appSharedPreferences.setString(this, "infoText", infoText);
        taskHistory.add(new TaskHistoryObject(infoText, taskDate, ButtonSettings.taskColor), this);
        appSharedPreferences.setInt(this, "notificationColor", ButtonSettings.taskColor);
        appSharedPreferences.setString(this, "notificationText", taskText);
        appSharedPreferences.setBool(this, "commentEnabled", true);
        // This only ever sets the flag and never clears it.
        if (isPending) {
            appSharedPreferences.setBool(this, "isPending", true);
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    // a temporary order is the pick of the current list
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TEMPORARY_ORDER_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            String order = data.getStringExtra("selectedTemporaryOrder");
            // The order string serves as both object number and display text, and reference type 0
            // is passed. It fills the current list's refNo slot and advances like a list pick.
            choose(order, order, 0);
        }
    }
}

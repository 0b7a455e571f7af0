/*
 * Screen that shows the string task history as one scrolling text block from TaskHistory.get and
 * lets the user clear it. The delete button empties the view at once and then calls
 * TaskHistory.clear, which keeps the last stored entry, so that entry shows again the next time
 * the screen opens.
 */
package dk.mivemex.client;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class TaskHistoryActivity extends AppCompatActivity {

    JsonData jsonData;
    TaskHistory taskHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_history);
        jsonData = new JsonData();
        taskHistory = new TaskHistory();

        final TextView textView = findViewById(R.id.task_history_text_view);
        // Without a scrolling movement method a plain TextView would not scroll through a history
        // longer than the screen.
        textView.setMovementMethod(new ScrollingMovementMethod());
        String taskList = taskHistory.get(this);
        textView.setText(taskList);

        Button button = findViewById(R.id.delete_task_history_button);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textView.setText("");
                taskHistory.clear(getApplicationContext());
            }
        });
    }
}

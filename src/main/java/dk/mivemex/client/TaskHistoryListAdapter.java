package dk.mivemex.client;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter that renders each TaskHistoryObject as one row with its text, date and a colour
 * swatch. getView reuses a recycled row when the list passes one and inflates task_list_item only
 * when it does not, so every field and the background must be set on each call.
 */
public class TaskHistoryListAdapter extends ArrayAdapter<TaskHistoryObject>
{
    private Context context;
    private List<TaskHistoryObject> taskList;

    /**
     * The resource id 0 is passed to the superclass because getView inflates the row layout
     * itself; the list is kept to look up items by position.
     */
    public TaskHistoryListAdapter(@NonNull Context context, ArrayList<TaskHistoryObject> list) {
        super(context, 0 , list);
        this.context = context;
        this.taskList = list;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View listItem = convertView;
        if (listItem == null)
            listItem = LayoutInflater.from(context).inflate(R.layout.task_list_item, parent,false);

        TaskHistoryObject currentTask = taskList.get(position);

        TextView text = listItem.findViewById(R.id.task_text_view);
        text.setText(currentTask.text);
        // Text still carrying the unsent marker gets a light grey row. The else branch resets recycled
        // rows to white.
        if (currentTask.text.contains(Constants.UNSENT_MESSAGE)) {
            listItem.setBackgroundColor(Color.LTGRAY);
        } else {
            listItem.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        }

        TextView date = listItem.findViewById(R.id.date_text_view);
        date.setText(currentTask.date);

        TextView color = listItem.findViewById(R.id.color_text_view);
        // The entry's colour int is applied as a background tint on the swatch view.
        ViewCompat.setBackgroundTintList(color, ColorStateList.valueOf(currentTask.color));

        return listItem;
    }
}

/*
 * Covers three screens outside the main flow. The first test checks the history text screen, which
 * reads and trims the stored "taskHistory" array. The second checks the temporary order list,
 * backed by the stored "temporaryOrderList" array, which a swipe edits and a tap returns as an
 * activity result. The third checks that pressing back on the report and order screens leads to
 * MainActivity.
 */
package dk.mivemex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class ScreensTest extends AppTest {

    @Test
    public void oldHistoryShowsNewestFirstAndDeleteKeepsTheLast() {
        JsonData jsonData = new JsonData();
        // The stored array is oldest first; the screen shows it reversed, with the separator after
        // every entry, including the last.
        jsonData.setArray(context, "taskHistory", new ArrayList<>(Arrays.asList("Ind 07:00", "Ud 15:00")));
        TaskHistoryActivity history = launch(TaskHistoryActivity.class);
        TextView text = history.findViewById(R.id.task_history_text_view);
        String separator = "\n--------------------\n";
        assertEquals("Ud 15:00" + separator + "Ind 07:00" + separator, text.getText().toString());

        // Delete empties the text view but keeps the newest entry, "Ud 15:00", in storage.
        click(history, R.id.delete_task_history_button);
        assertEquals("", text.getText().toString());
        assertEquals(Arrays.asList("Ud 15:00"), jsonData.getArray(context, "taskHistory"));
    }

    private void layout(View view) {
        // A RecyclerView creates view holders only when laid out; measuring and laying it out at
        // 480x800 makes findViewHolderForAdapterPosition return non-null.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void temporaryOrdersAreListedSavedSwipedAndPicked() {
        JsonData jsonData = new JsonData();
        jsonData.setArray(context, "temporaryOrderList", new ArrayList<>(Arrays.asList("A", "B", "C")));
        TemporaryOrderActivity orders = launch(TemporaryOrderActivity.class);
        RecyclerView recyclerView = orders.findViewById(R.id.temporary_order_recycler_view);
        layout(recyclerView);
        assertEquals(3, recyclerView.getAdapter().getItemCount());

        // empty input is ignored
        click(orders, R.id.save_order_button);
        assertFalse(orders.isFinishing());

        // A left swipe on position 0 removes "A" from the stored list.
        orders.new SwipeController().onSwiped(recyclerView.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        assertEquals(Arrays.asList("B", "C"), jsonData.getArray(context, "temporaryOrderList"));

        // After the swipe the list is laid out again so that position 1 now holds "C".
        layout(recyclerView);
        recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Tapping a row returns RESULT_OK with the row's text under "selectedTemporaryOrder" and
        // finishes the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(orders).getResultCode());
        assertEquals("C", shadowOf(orders).getResultIntent().getStringExtra("selectedTemporaryOrder"));
        assertTrue(orders.isFinishing());
    }

    @Test
    public void backFromReportAndTemporaryOrderOpensMain() {
        Activity report = launch(ReportActivity.class);
        runTasks();
        back(report);
        next(report, MainActivity.class);

        Activity orders = launch(TemporaryOrderActivity.class);
        back(orders);
        next(orders, MainActivity.class);
    }
}

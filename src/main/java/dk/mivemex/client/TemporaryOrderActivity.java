/*
 * Screen for picking or entering a temporary order, kept as a list of strings stored under
 * "temporaryOrderList". The list is loaded first, then shown in a RecyclerView; tapping a row,
 * saving typed text or swiping a row away writes the whole list back before anything else happens.
 * Picking or saving returns the chosen text to the calling activity as the
 * "selectedTemporaryOrder" result extra and finishes. The toolbar home button opens TasksActivity,
 * and a completed press of the back key opens MainActivity.
 */
package dk.mivemex.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class TemporaryOrderActivity extends AppCompatActivity implements RecyclerViewAdapter.ItemClickListener {

    RecyclerViewAdapter adapter;
    JsonData jsonData;
    /**
     * Loaded by populateList and given to the adapter; it is the list saved back to storage after
     * each change.
     */
    ArrayList<String> listValues;
    Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temporary_order);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // hides softKeyboard on startup
        jsonData = new JsonData();
        saveButton = findViewById(R.id.save_order_button);
        // Must run before the adapter is built below, which takes listValues.
        populateList();
        onSaveListener();

        // set up the RecyclerView
        RecyclerView recyclerView = findViewById(R.id.temporary_order_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.adapter = new RecyclerViewAdapter(this, listValues);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        SwipeController swipeController = new SwipeController();
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeController);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onItemClick(View view, int position) {
        jsonData.setArray(this, "temporaryOrderList", listValues);
        goToTaskActivity(adapter.getItem(position));
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void populateList()
    {
        listValues = jsonData.getArray(this, "temporaryOrderList");
    }

    private void onSaveListener()
    {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editText = findViewById(R.id.temporary_order_input);
                String text = editText.getText().toString();

                // Empty input is ignored; other text is added to the list, saved and returned at
                // once as the chosen order.
                if (!text.isEmpty()) {
                    listValues.add(text);
                    jsonData.setArray(TemporaryOrderActivity.this, "temporaryOrderList", listValues);
                    goToTaskActivity(text);
                }
            }
        });
    }

    /**
     * Sends the order back through setResult with RESULT_OK and closes this screen, so the caller
     * gets it in its result callback.
     */
    private void goToTaskActivity(String selectedOrder)
    {
        Intent intent = new Intent();
        intent.putExtra("selectedTemporaryOrder", selectedOrder);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void onBackClick() {
        Intent intent = new Intent(this, TasksActivity.class);
        startActivity(intent);
    }

    private void goToMain()
    {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Allows only left and right swipes, with no drag moves, and treats either swipe as a delete.
     */
    class SwipeController extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The swiped row's adapter position is used as the index into listValues, which is
            // then saved and redrawn.
            int index = viewHolder.getAdapterPosition();
            listValues.remove(index);
            jsonData.setArray(TemporaryOrderActivity.this, "temporaryOrderList", listValues);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Acts only on a tracked back press that was not cancelled, sending the user to
        // MainActivity rather than the default back behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            goToMain();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}

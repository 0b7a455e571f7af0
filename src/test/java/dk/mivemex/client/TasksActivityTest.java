/*
 * Tests task registration from the main screen. The task button opens TasksActivity, which walks
 * through the catalog lists, and each pick narrows the choice until a task is chosen. The choice
 * is then posted as a registration and shown as a history row in MainActivity. Some tasks are left
 * pending, and the in and out buttons then close them through a chain of input dialogs. The tests
 * check the stub server's regs list and the stored "isPending" flag.
 */
package dk.mivemex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import dk.mivemex.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class TasksActivityTest extends AppTest {

    private TasksActivity openTasks(MainActivity main) {
        click(main, R.id.task_button);
        return next(main, TasksActivity.class);
    }

    private ListView list(TasksActivity tasks) {
        return tasks.findViewById(R.id.task_list_view);
    }

    private String title(TasksActivity tasks) {
        return ((TextView) tasks.findViewById(R.id.task_list_title)).getText().toString();
    }

    @Test
    public void taskIsRegisteredWithAPickFromEachList() throws Exception {
        // The first list is titled "Kunde"; picking an entry there moves the same list view on to
        // the "Opgave" list.
        TasksActivity tasks = openTasks(startWithCatalog());
        assertEquals("Kunde", title(tasks));
        // the list's header row is no choice
        assertEquals(2, list(tasks).getAdapter().getCount());
        assertEquals("1001 Byggeplads Nord", list(tasks).getAdapter().getItem(0));
        pick(list(tasks), 0);
        assertEquals("Opgave", title(tasks));
        assertEquals(3, list(tasks).getAdapter().getCount());
        pick(list(tasks), 1);

        // The second pick ends the screen and returns to MainActivity in the task colour. Its
        // history row keeps the unsent marker and a grey background until runTasks posts the
        // registration.
        assertTrue(tasks.isFinishing());
        MainActivity main = next(tasks, MainActivity.class);
        assertEquals(ButtonSettings.taskColor, color(main.layout));
        assertEquals("Byggeplads Nord\nService\n** *** **", item(main, 0).text);
        assertEquals(Color.LTGRAY, color(row(main.listView, 0)));
        runTasks();
        JSONObject reg = lastReg();
        // Type 0 carries the customer in RefNo_2 and the task in RefNo_3, and its TaskDate is the
        // history row's date.
        assertEquals(0, reg.getInt("Type"));
        assertEquals("1001", reg.getString("RefNo_2"));
        assertEquals("32", reg.getString("RefNo_3"));
        assertEquals(item(main, 0).date, reg.getString("TaskDate"));
        // Only after the started services run does the row turn white; this task does not set
        // "isPending".
        runStartedServices();
        assertEquals(Color.WHITE, color(row(main.listView, 0)));
        assertFalse(new AppSharedPreferences().getBool(main, "isPending"));
    }

    @Test
    public void pendingTaskIsCheckedOutThroughItsDialogs() throws Exception {
        TasksActivity tasks = openTasks(startWithCatalog());
        // Customer 1 and task 2 ("1002" and "33") give a task that stays pending.
        pick(list(tasks), 1);
        pick(list(tasks), 2);
        MainActivity main = next(tasks, MainActivity.class);
        runTasks();

        // Annuller keeps the task pending
        click(main, R.id.in_button);
        Dialog first = dialog();
        assertEquals("Antal timer", text(first, android.R.id.message));
        ((AlertDialog) first).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(new AppSharedPreferences().getBool(main, "isPending"));

        click(main, R.id.out_button);
        Dialog hours = dialog();
        EditText number = find(hours.getWindow().getDecorView(), EditText.class);
        // Masking with TYPE_MASK_CLASS checks that the input class is numeric whatever variation
        // flags are set.
        assertEquals(InputType.TYPE_CLASS_NUMBER, number.getInputType() & InputType.TYPE_MASK_CLASS);
        answer(hours, "3", DialogInterface.BUTTON_POSITIVE);
        Dialog what = dialog();
        assertEquals("Hvad blev repareret?", text(what, android.R.id.message));
        answer(what, "Pumpe", DialogInterface.BUTTON_POSITIVE);
        runTasks();

        // The two regs are the task itself and the checkout of type 60. The checkout comment puts
        // "@@@" before each answer: "3" and "Pumpe" give "@@@3@@@Pumpe".
        assertEquals(2, StubServer.regs.size());
        JSONObject reg = lastReg();
        assertEquals(60, reg.getInt("Type"));
        assertEquals("@@@3@@@Pumpe", reg.getString("Comment"));
        assertEquals("1002", reg.getString("RefNo_2"));
        assertEquals("33", reg.getString("RefNo_3"));
        assertFalse(new AppSharedPreferences().getBool(main, "isPending"));
        assertFalse(main.isPending);
    }

    @Test
    public void temporaryOrderComesBackAsThePick() throws Exception {
        TasksActivity tasks = openTasks(startWithCatalog());
        click(tasks, R.id.temporary_order_button);
        // The request that TasksActivity started is replayed by hand: TemporaryOrderActivity is
        // built from its intent, and the result is fed back with receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(tasks).getNextStartedActivityForResult();
        TemporaryOrderActivity orders = Robolectric.buildActivity(TemporaryOrderActivity.class, request.intent).setup().get();
        ((EditText) orders.findViewById(R.id.temporary_order_input)).setText("Ordre 77");
        click(orders, R.id.save_order_button);
        assertTrue(orders.isFinishing());
        shadowOf(tasks).receiveResult(request.intent, shadowOf(orders).getResultCode(), shadowOf(orders).getResultIntent());

        // The typed order stands in for the customer pick, so the list moves straight to "Opgave".
        // Picking 0 sends "Ordre 77" as RefNo_2 and "31" as RefNo_3.
        assertEquals("Opgave", title(tasks));
        pick(list(tasks), 0);
        runTasks();
        assertEquals("Ordre 77", lastReg().getString("RefNo_2"));
        assertEquals("31", lastReg().getString("RefNo_3"));
    }

    @Test
    public void withoutCatalogNothingIsRegistered() {
        settings(COMPANY, PERSON, SERVER);
        // With settings but no downloaded catalog, the task screen shows "Ingen opgaver" and
        // finishes, and the stub server gets no registration.
        TasksActivity tasks = openTasks(launch(MainActivity.class));
        assertEquals("Ingen opgaver", ShadowToast.getTextOfLatestToast());
        assertTrue(tasks.isFinishing());
        runTasks();
        assertTrue(StubServer.regs.isEmpty());
    }
}

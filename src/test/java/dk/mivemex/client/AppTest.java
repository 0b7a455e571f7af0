/*
 * Base class for the Robolectric tests. Before each test it starts the stub server, routes
 * AsyncTasks to a paused executor and resets the app's static state. Its helpers drive activities,
 * dialogs, lists and services the way a user and the system would. AsyncTasks run only when a test
 * calls runTasks, so a test can check the screen both before and after a request reaches the stub.
 * Subclasses read what was posted from StubServer.regs and StubServer.devices.
 */
package dk.mivemex.client;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import android.widget.ListView;

import dk.mivemex.stub.StubServer;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app under Robolectric against the stub server in stubs/, which answers as
 * www.mivemex-dev.dk on loopback port 443 (hosts file and trust store: pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * These are the values settings() writes. SERVER must be the name the stub answers as, or
     * posts fail as they would against an unreachable host.
     */
    static final String COMPANY = "12345678";
    static final String PERSON = "11223344";
    static final String SERVER = "www.mivemex-dev.dk";

    Application context;
    PausedExecutorService executor;

    @Before
    public void setUpApp() throws Exception {
        // clear empties what the stub collected, so lastReg and the emptiness checks see only this
        // test's posts.
        StubServer.start(443);
        StubServer.clear();
        context = RuntimeEnvironment.getApplication();
        executor = new PausedExecutorService();
        // From here on, AsyncTasks queue on executor instead of running, until runTasks releases
        // them.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // the app's statics outlive a test
        Global.mainActivityHasLoaded = false;
        Global.settingsChanged = false;
        Global.reportLoaded = false;
        Global.messageArray = new ArrayList<>();
        Global.regBuffer = new ArrayList<>();
        DataLayer.personId = "";
        DataLayer.isApproved = false;
    }

    /**
     * The app reads these keys for the company number, the person number and the server. commit
     * writes synchronously, so the values are in place before the next launch reads them.
     */
    void settings(String company, String person, String server) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("phoneNumber", company).putString("mobilePhoneNumber", person)
                .putString("ipUri", server).commit();
    }

    /** Runs the waiting AsyncTasks and what they hand to the main thread, until nothing is left. */
    void runTasks() {
        // onPostExecute runs on the main looper and may start further AsyncTasks, so the loop
        // repeats until runAll runs none. The final idle then delivers what the last tasks handed
        // back.
        do {
            shadowOf(getMainLooper()).idle();
        } while (executor.runAll() > 0);
        shadowOf(getMainLooper()).idle();
    }

    <T extends Activity> T launch(Class<T> activityClass) {
        // setup drives create, start, postCreate, resume and visible, so the views and menu exist
        // when it returns.
        return Robolectric.buildActivity(activityClass, new Intent(context, activityClass)).setup().get();
    }

    /** Launches the activity that the given one started last, as Android would. */
    <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // the location permission request goes to the system's permission screen
        while (intent.getComponent() == null) intent = shadowOf(from).getNextStartedActivity();
        // The test fails if the started activity is not of the expected class.
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    MainActivity startWithCatalog() {
        settings(COMPANY, PERSON, SERVER);
        MainActivity main = launch(MainActivity.class);
        // execute only queues the download on the paused executor. runTasks runs it, after which
        // GetCatalog has started a MainActivity, which next launches and returns.
        new GetCatalog(main).execute();
        runTasks();
        return next(main, MainActivity.class);
    }

    void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Down and up together make one full key press, and the activity's back handling runs on
        // the up event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    View row(ListView list, int position) {
        // Each call builds a fresh row view with no recycled view, so its background reflects the
        // adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    TaskHistoryObject item(MainActivity main, int position) {
        // Returns the data object behind a row, where row() gives its view.
        return (TaskHistoryObject) main.listView.getAdapter().getItem(position);
    }

    int color(View view) {
        // The view's background must be a plain ColorDrawable, or the cast throws
        // ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** The dialog shown last, after the main thread has caught up. */
    Dialog dialog() {
        shadowOf(getMainLooper()).idle();
        // Returns null when no dialog has been shown in this test.
        return ShadowDialog.getLatestDialog();
    }

    String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Types the text into the dialog's input field and presses its button. */
    void answer(Dialog dialog, String input, int button) {
        // The first EditText found in a depth-first walk of the window's views gets the text.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(input);
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    <T extends View> T find(View view, Class<T> type) {
        // The search is depth-first and pre-order: the view itself is tested before its children,
        // and the first match wins. It returns null when nothing matches.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    void pick(ListView list, int position) {
        // A freshly built row view is passed, with position used as both position and id, and
        // these reach the list's item click listener.
        list.performItemClick(row(list, position), position, position);
        shadowOf(getMainLooper()).idle();
    }

    /** Android runs the services the app started (ListenerService after a successful post). */
    void runStartedServices() {
        Intent service;
        while ((service = shadowOf(context).getNextStartedService()) != null) {
            // Each started intent is run once through create and onStartCommand with startId 1, so
            // ListenerService sends its broadcast.
            Robolectric.buildService(ListenerService.class, service).create().startCommand(0, 1);
        }
        // This idle delivers the local broadcasts those services sent.
        shadowOf(getMainLooper()).idle();
    }

    JSONObject lastReg() {
        // This throws when the stub has received no registration.
        return StubServer.regs.get(StubServer.regs.size() - 1);
    }
}

/*
 * Drives MainActivity end to end under Robolectric against the stub server. It covers the start
 * screen, check-in, check-out, absence, comment, camera and about actions, push intents, device
 * registration, and the keeping and resending of registrations the server did not take. It also
 * covers the back key and the location fix. Most tests write the settings, launch the activity,
 * click a button and call runTasks so the post reaches the stub. They then compare lastReg with
 * the history list, the layout colour and the notification. The asserted registration types are 40
 * for in, 50 for out, 30 for absence and 60 for a comment, and DBHelper's row count shows what is
 * kept for a later send.
 */
package dk.mivemex.client;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ListView;

import dk.mivemex.stub.StubServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

public class MainActivityTest extends AppTest {

    private String buttonText(MainActivity main, int id) {
        return ((Button) main.findViewById(id)).getText().toString();
    }

    private Notification notification(MainActivity main) {
        // MainActivity's status notification is read under id 9999, and this returns null when
        // none is posted.
        return shadowOf(main.getSystemService(NotificationManager.class)).getNotification(9999);
    }

    @Test
    public void startShowsButtonsHistoryAndOutStyle() {
        // No settings are written in this test, so the launch runs with empty numbers.
        new JsonData().setArray(context, "taskHistory", new ArrayList<>(Arrays.asList("gammel 1", "gammel 2")));
        MainActivity main = launch(MainActivity.class);

        assertEquals("IND", buttonText(main, R.id.in_button));
        assertEquals("UD", buttonText(main, R.id.out_button));
        assertEquals("FRAVÆR", buttonText(main, R.id.absence_button));
        assertEquals("OPGAVER", buttonText(main, R.id.task_button));
        // With no registration yet, the layout shows the out colour.
        assertEquals(ButtonSettings.outColor, color(main.layout));
        assertEquals("MiveMex", main.getSupportActionBar().getTitle().toString());
        // old string history migrated, newest first
        assertEquals(2, main.listView.getAdapter().getCount());
        assertEquals("gammel 2", item(main, 0).text);
        assertEquals("[]", new AppSharedPreferences().getString(main, "taskHistory"));
        // Start writes a default structure under each of these keys, and each one holds a JSON
        // object.
        for (String key : new String[]{"jsonData", "refTypeNames", "regStruct", "buttonSettings"}) {
            assertTrue(key, new AppSharedPreferences().getString(main, key).startsWith("{"));
        }
        assertNotNull(notification(main));
        // The location permission request made at start uses request code 44.
        assertEquals(44, shadowOf(main).getLastRequestedPermission().requestCode);
    }

    @Test
    public void checkInPostsTypeFortyAndShowsInStyle() throws Exception {
        settings(COMPANY, PERSON, SERVER);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.in_button);

        TaskHistoryObject row = item(main, 0);
        assertEquals("Indmelding\n** *** **", row.text);
        // Light grey marks the row here, before runTasks, while its post still waits on the paused
        // executor.
        assertEquals(Color.LTGRAY, color(row(main.listView, 0)));
        assertEquals(ButtonSettings.inColor, color(main.layout));
        assertEquals("Indmelding", shadowOf(notification(main)).getContentText().toString());
        // Check-in turns the comment item on, and check-out turns it off again.
        assertTrue(main.mainMenu.findItem(R.id.action_comment).isEnabled());

        // Only now does the queued post run and reach the stub.
        runTasks();
        JSONObject reg = lastReg();
        assertEquals(40, reg.getInt("Type"));
        assertEquals(COMPANY, reg.getString("Companynumber"));
        assertEquals(PERSON, reg.getString("Personnumber"));
        // The history row and the posted TaskDate share one value.
        assertEquals(row.date, reg.getString("TaskDate"));
        // No location permission is granted in this test, so Latitude goes out empty.
        assertEquals("", reg.getString("Latitude"));
        // After a successful post, nothing is left in the local database.
        assertEquals(0, new DBHelper(context).numberOfRows());
    }

    @Test
    public void checkInWithoutNumbersSendsAndKeepsNothing() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.in_button);
        // With no company or person number set, nothing reaches the stub and nothing is kept for
        // later.
        runTasks();
        assertTrue(StubServer.regs.isEmpty());
        assertEquals(0, new DBHelper(context).numberOfRows());
    }

    @Test
    public void checkOutPostsTypeFiftyAndHidesComment() throws Exception {
        settings(COMPANY, PERSON, SERVER);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.in_button);
        click(main, R.id.out_button);
        runTasks();

        // The check-out is lastReg, because the check-in was posted before it.
        assertEquals(50, lastReg().getInt("Type"));
        assertEquals("Udmelding\n** *** **", item(main, 0).text);
        assertEquals(ButtonSettings.outColor, color(main.layout));
        assertFalse(main.mainMenu.findItem(R.id.action_comment).isEnabled());
    }

    @Test
    public void absencePickPostsTypeThirtyWithTheRowsCode() throws Exception {
        // Absence needs the catalog, so startWithCatalog downloads it and returns the MainActivity
        // that GetCatalog opened.
        MainActivity main = startWithCatalog();
        click(main, R.id.absence_button);

        Dialog dialog = dialog();
        assertEquals("Fravær", text(dialog, R.id.title_text));
        ListView list = dialog.findViewById(R.id.absence_list_view);
        // The catalog's absence list has two rows, each shown as code and text, for example "1
        // Syg".
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("1 Syg", list.getAdapter().getItem(0));
        pick(list, 1);
        runTasks();

        JSONObject reg = lastReg();
        assertEquals(30, reg.getInt("Type"));
        // The picked row's code, "2" for the second row, goes into RefNo_18.
        assertEquals("2", reg.getString("RefNo_18"));
        assertEquals("2 Ferie\n** *** **", item(main, 0).text);
        assertEquals(ButtonSettings.absenceColor, color(main.layout));
    }

    @Test
    public void absenceWithoutDataOpensNothing() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.absence_button);
        // Without a catalog there is no absence data, so no dialog is shown.
        assertNull(dialog());
    }

    @Test
    public void commentIsPostedOnTheLastRegistration() throws Exception {
        settings(COMPANY, PERSON, SERVER);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.in_button);
        runTasks();
        shadowOf(main).clickMenuItem(R.id.action_comment);
        // The text is 107 characters: 27 for "Kommer først på næste færge" plus 80 dots. The check
        // below shows the post is cut to its first 72.
        String longText = "Kommer først på næste færge" + new String(new char[80]).replace('\0', '.');
        answer(dialog(), longText, DialogInterface.BUTTON_POSITIVE);
        runTasks();

        JSONObject reg = lastReg();
        // The comment goes out as type 60, with ValueI_0 52 and the person number as RefNo_1.
        assertEquals(60, reg.getInt("Type"));
        assertEquals(52, reg.getInt("ValueI_0"));
        assertEquals(longText.substring(0, 72), reg.getString("Comment"));
        assertEquals(PERSON, reg.getString("RefNo_1"));
        // The comment is appended to the newest history row after "Bem.: ".
        assertTrue(item(main, 0).text.startsWith("Indmelding\nBem.: Kommer først"));
    }

    @Test
    public void cameraItemAsksForAPhotoInPictures() {
        // as on a device, the public folders lie in external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Storing "cameraEnabled" as true makes the camera menu item start enabled.
        new AppSharedPreferences().setBool(context, "cameraEnabled", true);
        MainActivity main = launch(MainActivity.class);
        assertTrue(main.mainMenu.findItem(R.id.action_camera).isEnabled());
        shadowOf(main).clickMenuItem(R.id.action_camera);

        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // The photo result comes back under request code 1888.
        assertEquals(1888, started.requestCode);
        // a file address would be refused from Android 7 on
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is addressed through the app's FileProvider, under its pictures path.
        assertEquals("content://dk.mivemex.client.fileprovider/pictures/photo.jpg", output.toString());
    }

    @Test
    public void aboutShowsVersionAndPrivacyPolicy() {
        MainActivity main = launch(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_about);
        Dialog about = dialog();
        assertEquals("MiveMex", text(about, androidx.appcompat.R.id.alertTitle));
        // "Version 1.5.6" matches BuildConfig.VERSION_NAME.
        assertEquals("Version 1.5.6", text(about, android.R.id.message));
        ((androidx.appcompat.app.AlertDialog) about).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button opens a second dialog that holds the privacy policy text.
        assertEquals(main.getString(R.string.privacy_policy_text), text(dialog(), android.R.id.message));
    }

    /**
     * Builds the intent a push message opens. regType is left out when null, which tests a message
     * without it.
     */
    private Intent push(String regType, String text, String creationTime) {
        Intent intent = new Intent(context, MainActivity.class).putExtra("text", text).putExtra("creationTime", creationTime);
        return regType == null ? intent : intent.putExtra("regType", regType);
    }

    @Test
    public void pushMessagesRestyleOrOnlyAddHistory() throws Exception {
        settings(COMPANY, PERSON, SERVER);
        // The catalog is loaded first, so the push absence question has rows to offer.
        new GetCatalog(launch(MainActivity.class)).execute();
        runTasks();
        // now uses the creationTime format of a push and lies after any earlier registration, so
        // this push restyles the screen.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, push("40", "Mødt", now)).setup();
        MainActivity main = controller.get();
        assertEquals("Mødt \nTerminal registrering", item(main, 0).text);
        assertEquals(ButtonSettings.inColor, color(main.layout));
        // A terminal registration is also stored as "lastReg", a JSON object carrying its Type.
        assertEquals(40, new JSONObject(new AppSharedPreferences().getString(main, "lastReg")).getInt("Type"));

        // an older terminal registration only adds a history row
        controller.newIntent(push("50", "Gået", "2020-01-02 16:00:00.000"));
        assertEquals("Gået \nTerminal registrering", item(main, 1).text);
        assertEquals(ButtonSettings.inColor, color(main.layout));

        // without regType nothing happens
        controller.newIntent(push(null, "Ukendt", now));
        // The count is still two, because the intent without regType added nothing.
        assertEquals(2, main.listView.getAdapter().getCount());

        // Type 301 asks an absence question. Picking row 0 posts absence code "1", with the push's
        // time converted to the app's date format as Starttime.
        controller.newIntent(push("301", "Er du syg i dag?", now));
        Dialog question = dialog();
        assertEquals("Er du syg i dag?", text(question, R.id.absence_push_message));
        pick((ListView) question.findViewById(R.id.absence_push_list), 0);
        runTasks();
        JSONObject reg = lastReg();
        assertEquals(30, reg.getInt("Type"));
        assertEquals("1", reg.getString("RefNo_18"));
        assertEquals(new Util().mivemexDateFormat(now), reg.getString("Starttime"));
    }

    @Test
    public void deviceIsRegisteredWithTheFirebaseToken() throws Exception {
        settings(COMPANY, PERSON, SERVER);
        MainActivity main = launch(MainActivity.class);
        // the token Google Play services would hand to MainActivity's OnSuccessListener
        new PostDevice(main).execute("token-1");
        runTasks();

        JSONObject device = StubServer.devices.get(0);
        // The stub records the device body, which carries type 11, both numbers from the settings,
        // and the token.
        assertEquals(11, device.getInt("type"));
        assertEquals(COMPANY, device.getString("companyNumber"));
        assertEquals(PERSON, device.getString("personNumber"));
        assertEquals("token-1", device.getString("token"));
    }

    @Test
    public void unsentRegistrationIsKeptAndSentAfterTheNextSuccess() throws Exception {
        // the server set in the settings cannot be reached
        settings(COMPANY, PERSON, "www.mivemex-down.example");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.in_button);
        runTasks();
        assertTrue(StubServer.regs.isEmpty());
        // The failed post is kept as one database row.
        assertEquals(1, new DBHelper(context).numberOfRows());

        settings(COMPANY, PERSON, SERVER);
        // After the check-out succeeds, the kept check-in is sent too. That makes two posts, the
        // last of them type 40, and the kept row is gone.
        click(main, R.id.out_button);
        runTasks();
        assertEquals(2, StubServer.regs.size());
        assertEquals(40, lastReg().getInt("Type"));
        assertEquals(0, new DBHelper(context).numberOfRows());
        // The newest row stays light grey until ListenerService's broadcast reaches MainActivity.
        assertEquals(Color.LTGRAY, color(row(main.listView, 0)));

        // Delivering the broadcasts refreshes the history: the newest row loses its second line,
        // and both rows turn white.
        runStartedServices();
        assertEquals("Udmelding", item(main, 0).text);
        assertEquals(Color.WHITE, color(row(main.listView, 0)));
        assertEquals(Color.WHITE, color(row(main.listView, 1)));
    }

    @Test
    public void registrationRefusedByTheServerIsKept() {
        // The stub refuses this company number, so the registration is kept just like one that
        // found no server.
        settings("99999999", PERSON, SERVER);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.in_button);
        runTasks();
        assertTrue(StubServer.regs.isEmpty());
        assertEquals(1, new DBHelper(context).numberOfRows());
    }

    @Test
    public void backMovesMainToTheBackground() {
        MainActivity main = launch(MainActivity.class);
        // Intents started during launch are cleared, so the check below sees only what back
        // starts.
        shadowOf(main).clearNextStartedActivities();
        back(main);
        // Back neither finishes MainActivity nor opens another screen.
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void registrationCarriesTheLocationFix() throws Exception {
        // Fine location is granted, GPS enabled and a current fix handed to the manager before
        // launch, so the check-in carries that fix.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = context.getSystemService(LocationManager.class);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.5);
        fix.setLongitude(12.25);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        settings(COMPANY, PERSON, SERVER);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.in_button);
        runTasks();

        // Latitude and longitude are sent as decimal strings.
        assertEquals("55.5", lastReg().getString("Latitude"));
        assertEquals("12.25", lastReg().getString("Longitude"));
    }
}

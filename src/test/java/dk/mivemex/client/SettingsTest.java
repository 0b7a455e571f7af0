/*
 * Tests the settings screen, using two helpers. enter fills one EditTextPreference through its
 * dialog; leave presses back and waits out the download. Entering values sets
 * Global.settingsChanged, and leaving with that flag set shows an overlay, downloads the company's
 * catalog and opens MainActivity, which takes its button labels and colours from that catalog.
 */
package dk.mivemex.client;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.EditTextPreference;
import android.widget.Button;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;

public class SettingsTest extends AppTest {

    /** Taps the setting, types the value into its dialog and presses OK. */
    private void enter(SettingsActivity settings, int position, String value) {
        // The pick opens the preference's dialog; its OK button must be clicked to store the
        // value.
        pick(settings.getListView(), position);
        EditTextPreference preference = (EditTextPreference) settings.getPreferenceScreen().getPreference(position);
        preference.getEditText().setText(value);
        ((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the OK click before the next setting is
        // entered.
        shadowOf(getMainLooper()).idle();
    }

    /** Leaves the settings screen; after a change the catalog downloads and MainActivity opens. */
    private MainActivity leave(SettingsActivity settings) {
        settings.onBackPressed();
        // The overlay shows only while the catalog download runs; runTasks finishes the download,
        // which closes the overlay and starts MainActivity.
        Dialog overlay = dialog();
        assertTrue(overlay.isShowing());
        runTasks();
        assertFalse(overlay.isShowing());
        return next(settings, MainActivity.class);
    }

    @Test
    public void settingsChangeDownloadsTheCatalog() throws Exception {
        MainActivity main = launch(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = next(main, SettingsActivity.class);
        enter(settings, 0, COMPANY);
        enter(settings, 1, PERSON);
        enter(settings, 2, SERVER);
        assertTrue(Global.settingsChanged);

        MainActivity updated = leave(settings);
        // The flag is cleared after leaving, so a later back press does not download again.
        assertFalse(Global.settingsChanged);
        Button in = updated.findViewById(R.id.in_button);
        assertEquals("MØDT", in.getText().toString());
        assertEquals("FRI", ((Button) updated.findViewById(R.id.out_button)).getText().toString());
        // The catalog sets the button texts and the out colour; with no registration made yet, the
        // main layout shows that out colour.
        assertEquals(Color.parseColor("#FF880000"), ButtonSettings.outColor);
        assertEquals(ButtonSettings.outColor, color(updated.layout));
        JSONObject catalog = new JSONObject(new AppSharedPreferences().getString(context, "jsonData"));
        // The catalog arrays "2" and "3" hold three entries each, but the absence dialog lists
        // only two choices.
        assertEquals(3, catalog.getJSONArray("2").length());
        assertEquals(3, catalog.getJSONArray("3").length());
        click(updated, R.id.absence_button);
        Dialog absence = dialog();
        assertEquals("Fravær", text(absence, R.id.title_text));
        assertEquals(2, ((ListView) absence.findViewById(R.id.absence_list_view)).getAdapter().getCount());

        // an unknown company leaves the stored catalog as it was
        String stored = new AppSharedPreferences().getString(context, "jsonData");
        settings = launch(SettingsActivity.class);
        // The download for "99999999" still runs, yet the stored catalog keeps its earlier value.
        enter(settings, 0, "99999999");
        leave(settings);
        assertEquals(stored, new AppSharedPreferences().getString(context, "jsonData"));
    }

    @Test
    public void leavingWithoutChangeJustCloses() {
        SettingsActivity settings = launch(SettingsActivity.class);
        // With no change the back press finishes the screen at once, with no overlay and no
        // download.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }
}

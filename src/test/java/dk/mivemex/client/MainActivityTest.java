package dk.mivemex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;

import java.util.Arrays;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsButtonsHistoryAndOutStyle() {
        new JsonData().setArray(context, "taskHistory", new java.util.ArrayList<>(Arrays.asList("gammel 1", "gammel 2")));
        MainActivity main = launch(MainActivity.class);

        assertEquals("IND", ((Button) main.findViewById(R.id.in_button)).getText().toString());
        assertEquals("UD", ((Button) main.findViewById(R.id.out_button)).getText().toString());
        assertEquals("FRAVÆR", ((Button) main.findViewById(R.id.absence_button)).getText().toString());
        assertEquals("OPGAVER", ((Button) main.findViewById(R.id.task_button)).getText().toString());
        assertEquals(ButtonSettings.outColor, ((ColorDrawable) main.layout.getBackground()).getColor());
        assertEquals("MiveMex", main.getSupportActionBar().getTitle().toString());
        assertEquals(2, main.listView.getAdapter().getCount());
        assertEquals("gammel 2", ((TaskHistoryObject) main.listView.getAdapter().getItem(0)).text);
        assertEquals("[]", new AppSharedPreferences().getString(main, "taskHistory"));
        assertTrue(new AppSharedPreferences().getString(main, "jsonData").startsWith("{"));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(9999));
        assertEquals(44, shadowOf(main).getLastRequestedPermission().requestCode);
    }
}

package dk.mivemex.client;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (not part of the test run): `mvn -B test -Dtest=StartApp` launches MainActivity
 * as the launcher does, downloads the test company's catalog from the stub server as the settings
 * screen does, prints what the screen shows and saves it as target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        settings(COMPANY, PERSON, SERVER);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, MainActivity.class);
        MainActivity first = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // as leaving the settings screen does
        new GetCatalog(first).execute();
        runTasks();
        MainActivity main = next(first, MainActivity.class);

        System.out.println("Toolbar: " + main.getSupportActionBar().getTitle());
        for (int id : new int[]{R.id.in_button, R.id.out_button, R.id.absence_button, R.id.task_button}) {
            Button button = main.findViewById(id);
            System.out.println("Button: " + button.getText() + (button.isEnabled() ? "" : " (disabled)"));
        }
        for (int i = 0; i < main.listView.getAdapter().getCount(); i++) {
            System.out.println("History: " + item(main, i).text.replace('\n', ' ') + " | " + item(main, i).date);
        }
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }
}

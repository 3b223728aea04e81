/*
 * Launches the app and renders the activity window with the welcome dialog drawn over it into one
 * screen-sized bitmap, then saves it as a PNG.
 */
package au.com.lorbelor.addled;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app (README: mvn -q test -Dtest=StartApp) and saves what the screen shows after the
 * splash as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        MainActivity a = Play.launch();
        // Both windows draw into this single bitmap in turn, so the dialog lands on top of the
        // activity.
        Bitmap screen = Bitmap.createBitmap(Globals.screenWidth, Globals.screenHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        // The activity gets an EXACTLY height so it fills the screen; the dialog gets AT_MOST so
        // it keeps only the height it needs and can be centred.
        draw(a.getWindow().getDecorView(), canvas, View.MeasureSpec.EXACTLY);
        draw(MainActivity.welcomeDialog.getWindow().getDecorView(), canvas, View.MeasureSpec.AT_MOST);
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file.getAbsolutePath());
    }

    /** lays the window out on the screen, centred, and draws it */
    private static void draw(View window, Canvas canvas, int heightMode)
    {
        window.measure(View.MeasureSpec.makeMeasureSpec(canvas.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(canvas.getHeight(), heightMode));
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        canvas.save();
        // Centres the window vertically; for a canvas 800 high and a window 300 high, the shift is
        // 250. save and restore stop the shift from carrying over to the next window.
        canvas.translate(0, (canvas.getHeight() - window.getMeasuredHeight()) / 2f);
        window.draw(canvas);
        canvas.restore();
    }
}

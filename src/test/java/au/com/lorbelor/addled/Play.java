package au.com.lorbelor.addled;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game the way Android does and drives it as a player would.
 */
class Play
{
    static ActivityController<MainActivity> controller;

    static Context context()
    {
        return RuntimeEnvironment.getApplication();
    }

    /** launcher intent, onCreate to resume, then the 3 s splash */
    static MainActivity launch()
    {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(context(), MainActivity.class.getName());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return controller.get();
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** background work finishes on its own threads; the main looper is idled until the condition holds */
    static void waitFor(BooleanSupplier condition)
    {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++)
        {
            idle();
            try { Thread.sleep(25); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void click(android.app.Dialog dialog, int id)
    {
        View v = dialog.findViewById(id);
        assertTrue(v.isShown());
        v.performClick();
        idle();
    }
}

package au.com.lorbelor.addled;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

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

    static SharedPreferences prefs()
    {
        return context().getSharedPreferences("ADDLED", Context.MODE_PRIVATE);
    }

    /** picks a pack on the welcome dialog, presses Start and waits for the score card */
    static void startPack(MainActivity a, int pack)
    {
        ((Spinner) MainActivity.welcomeDialog.findViewById(R.id.levelPacksSpinner)).setSelection(pack - 1);
        click(MainActivity.welcomeDialog, R.id.startButton);
        waitForScoreCard(a);
    }

    static void waitForScoreCard(MainActivity a)
    {
        ScrollView card = a.scoreCardDialog.findViewById(R.id.scrollView2);
        waitFor(() -> a.scoreCardDialog.isShowing() && card.getChildCount() == 1 && !a.progress.isShowing());
    }

    static TableLayout scoreTable(MainActivity a)
    {
        return (TableLayout) ((ScrollView) a.scoreCardDialog.findViewById(R.id.scrollView2)).getChildAt(0);
    }

    /** the dialog shown last, such as an alert */
    static AlertDialog latestAlert()
    {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String alertMessage()
    {
        return ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString();
    }

    static void answer(int button)
    {
        latestAlert().getButton(button).performClick();
        idle();
    }

    static void click(android.app.Dialog dialog, int id)
    {
        View v = dialog.findViewById(id);
        assertTrue(v.isShown());
        v.performClick();
        idle();
    }
}

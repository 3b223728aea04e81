package au.com.lorbelor.addled;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the game the way Android does and drives it as a player would.
 */
class Play
{
    static ActivityController<MainActivity> controller;
    /** the score card table that waitForScoreCard saw last */
    static View lastCard;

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

    /**
     * waits for a score card built anew, shown and no longer busy: the build runs on AsyncTask's serial
     * executor, so it has ended, and posted its table, once a task queued there after it has run; the
     * table must differ from the one the last wait saw
     */
    static void waitForScoreCard(MainActivity a)
    {
        AtomicBoolean built = new AtomicBoolean();
        AsyncTask.execute(() -> built.set(true));
        waitFor(built::get);
        ScrollView card = a.scoreCardDialog.findViewById(R.id.scrollView2);
        waitFor(() -> a.scoreCardDialog.isShowing() && card.getChildCount() == 1 && card.getChildAt(0) != lastCard
                && !a.progress.isShowing());
        lastCard = card.getChildAt(0);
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

    /**
     * shows level major.minor from Continue on pack 1's score card, every level before it saved as
     * perfect, with the given coins
     */
    static MainActivity level(int major, int minor, int coins)
    {
        SharedPreferences.Editor saved = prefs().edit().putInt("Coin Total", coins);
        for (int before = 0; before < major * 10 + minor; before++)
            saved.putInt("1 Level" + before / 10 + "." + before % 10 + " score", 100);
        saved.commit();
        MainActivity a = launch();
        startPack(a, 1);
        click(a.scoreCardDialog, R.id.continueButton);
        waitForGrid(a);
        return a;
    }

    static void waitForGrid(MainActivity a)
    {
        waitFor(() -> a.playing && !a.progress.isShowing() && shown(a) == a.offscreenBitmap);
    }

    /** the bitmap mainView shows */
    static Bitmap shown(MainActivity a)
    {
        Drawable d = ((ImageView) a.findViewById(R.id.mainView)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /** every text that showGrid draws from now on */
    static List<String> recordTexts(MainActivity a)
    {
        List<String> texts = new ArrayList<>();
        a.offscreenCanvas = new Canvas(a.offscreenBitmap)
        {
            @Override
            public void drawText(String text, float x, float y, Paint paint)
            {
                texts.add(text);
                super.drawText(text, x, y, paint);
            }
        };
        return texts;
    }

    static void touch(MainActivity a, int action, float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        a.findViewById(R.id.mainView).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static void tap(MainActivity a, float x, float y)
    {
        touch(a, MotionEvent.ACTION_DOWN, x, y);
        touch(a, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    static void tapCell(MainActivity a, int x, int y)
    {
        tap(a, a.gridLeftBorder + (x + 0.5f) * a.gridsquaresize, a.gridTopBorder + (y + 0.5f) * a.gridsquaresize);
    }

    static void tapHintIcon(MainActivity a)
    {
        tap(a, a.hintLeft + a.levelRectHeight / 2f, a.hintTop + a.levelRectHeight / 2f);
    }

    static void tapRestartIcon(MainActivity a)
    {
        tap(a, a.restartLeft + a.levelRectHeight / 2f, a.restartTop + a.levelRectHeight / 2f);
    }

    /** the cells of one answer, [x, y] each */
    static List<int[]> answer(MainActivity a, int solutionGroup)
    {
        List<int[]> cells = new ArrayList<>();
        for (int y = 0; y < a.gridsize; y++)
            for (int x = 0; x < a.gridsize; x++)
                if (a.grid[x][y].valid && a.grid[x][y].solutionGroup == solutionGroup)
                    cells.add(new int[]{x, y});
        return cells;
    }

    /** taps the cells of every answer in turn (levels with only + and -) */
    static void win(MainActivity a)
    {
        for (int g = 0; g < a.numgroups; g++)
            for (int[] cell : answer(a, g))
                tapCell(a, cell[0], cell[1]);
    }

    static String toastText()
    {
        Toast toast = ShadowToast.getLatestToast();
        return toast.getView() == null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) ((LinearLayout) toast.getView()).getChildAt(0)).getText().toString();
    }

    /** runs a check in a time zone half an hour off the hour, where local formatting of a duration shows */
    static void inHalfHourZone(Runnable check)
    {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try
        {
            check.run();
        }
        finally
        {
            TimeZone.setDefault(zone);
        }
    }

    static void click(android.app.Dialog dialog, int id)
    {
        View v = dialog.findViewById(id);
        assertTrue(v.isShown());
        v.performClick();
        idle();
    }
}

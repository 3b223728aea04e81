/*
 * Robolectric tests of the controls around play. They cover sharing a finished level with or
 * without storage permission, the restart icon, zoomed squares, double-touch suppression, and Back
 * while a level is open. Settings are written to the prefs before Play.level launches the
 * activity, so the game reads them at startup.
 */
package au.com.lorbelor.addled;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TableRow;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToastWithView.class)
public class PlayControlsTest
{
    @Test
    public void shareSavesScreenAndOpensChooser() throws Exception
    {
        MainActivity a = Play.level(0, 0, 0);
        Play.win(a);
        // With write permission already granted, Share saves the image straight away instead of
        // asking first.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clearing the started activities means the next one seen must be the chooser opened by
        // Share.
        shadowOf(a).clearNextStartedActivities();
        Play.click(a.endLevelDialog, R.id.shareButton);
        // The image is saved off the main thread, so this waits until the chooser has been
        // started.
        Play.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        File image = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(image.getParent(), image.getParent().endsWith("DCIM/ADDLED"));
        byte[] png = Files.readAllBytes(image.toPath());
        // The saved file must begin with the PNG signature bytes.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(png, 4));
        // A media-scanner broadcast must name the same file that was shared.
        assertTrue(shadowOf(a.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && image.equals(new File(i.getData().getPath()))));
    }

    @Test
    public void shareWithoutPermissionAsksAndExplainsRefusal()
    {
        MainActivity a = Play.level(0, 0, 0);
        Play.win(a);
        Play.click(a.endLevelDialog, R.id.shareButton);
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);

        // Request code 1 with a denial must produce the alert that explains the refusal.
        a.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(Play.alertMessage().startsWith("You have denied ADDLED permission to write to your device external storage."));
    }

    @Test
    public void restartCountsRetryAndStartsAgain()
    {
        MainActivity a = Play.level(0, 0, 0);
        // A select and deselect costs a point, giving 99. This shows that restarting puts the
        // score back to 100.
        Play.tapCell(a, 0, 0);
        Play.tapCell(a, 0, 0);
        assertEquals(99, a.score);
        Play.tapRestartIcon(a);
        assertEquals("Are you sure you want to restart this level?", Play.alertMessage());
        Play.answer(DialogInterface.BUTTON_POSITIVE);
        Play.waitForGrid(a);

        assertEquals(100, a.score);
        assertEquals(1, Play.prefs().getInt("1 Level0.0 retries", 0));
        // Restart counts one retry. The replay list is left holding only the new starting grid.
        assertEquals(1, a.replayGridList.size());
    }

    @Test
    public void zoomedSquareFollowsTheFinger()
    {
        Play.prefs().edit().putBoolean("Show Zoomed Squares", true).commit();
        MainActivity a = Play.level(0, 0, 0);
        float x = a.gridLeftBorder + a.gridsquaresize * 1.5f, y = a.gridTopBorder + a.gridsquaresize * 0.5f;
        // Pressing down without lifting shows a zoomed bitmap in place of the grid. It carries the
        // value of cell [1][0], the column at 1.5 squares.
        Play.touch(a, MotionEvent.ACTION_DOWN, x, y);
        assertNotSame(a.offscreenBitmap, Play.shown(a));
        assertEquals(String.valueOf(a.grid[1][0].value), a.zoomedText);

        // Dragging above the grid's top border puts the grid bitmap back.
        Play.touch(a, MotionEvent.ACTION_MOVE, x, a.gridTopBorder - 10);
        assertSame(a.offscreenBitmap, Play.shown(a));
    }

    @Test
    public void doubleTouchIsSuppressed()
    {
        Play.prefs().edit().putBoolean("Stop Double Touch", true).commit();
        MainActivity a = Play.level(0, 0, 0);
        Play.tapCell(a, 0, 0);
        assertTrue(a.grid[0][0].selected);
        // An immediate second tap is refused with a toast, so the cell stays selected.
        Play.tapCell(a, 0, 0);
        assertEquals("Double touch surpressed", Play.toastText());
        assertTrue(a.grid[0][0].selected);

        // After 400 ms of clock time the same tap is accepted again and deselects the cell.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Play.tapCell(a, 0, 0);
        assertFalse(a.grid[0][0].selected);
    }

    @Test
    public void backOnAStartedLevelAsksFirst()
    {
        MainActivity a = Play.level(0, 0, 0);
        for (int[] cell : Play.answer(a, 0))
            Play.tapCell(a, cell[0], cell[1]);

        // Back asks first because a group has been made. No keeps the level open and no score card
        // appears.
        a.onBackPressed();
        assertEquals("Are you sure you want to quit this level and return to the score card?", Play.alertMessage());
        Play.answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(a.scoreCardDialog.isShowing());
        assertTrue(a.playing);

        a.onBackPressed();
        // Yes counts one retry, which appears as "1 retries" in the first score row. A further
        // Back on the score card returns to the welcome dialog.
        Play.answer(DialogInterface.BUTTON_POSITIVE);
        Play.waitForScoreCard(a);
        assertEquals(1, Play.prefs().getInt("1 Level0.0 retries", 0));
        assertEquals("1 retries", ScoreCardTest.text((TableRow) Play.scoreTable(a).getChildAt(0), 2));
        assertFalse(a.playing);
        a.onBackPressed();
        assertTrue(MainActivity.welcomeDialog.isShowing());
    }

    @Test
    public void backOnAnUntouchedLevelShowsScoreCard()
    {
        MainActivity a = Play.level(0, 0, 0);
        // With nothing tapped, Back goes straight to the score card and no retry is counted.
        a.onBackPressed();
        Play.waitForScoreCard(a);
        assertFalse(a.playing);
        assertEquals(0, Play.prefs().getInt("1 Level0.0 retries", 0));
    }
}

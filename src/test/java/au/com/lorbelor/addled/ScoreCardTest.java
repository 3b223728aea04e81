/*
 * Robolectric tests of pack 1's score card, built from saved prefs. savePlayedLevels stores two
 * played levels before launch, and each test opens the card through Play.startPack. The tests
 * check how each row shows a level's state, how Continue chooses a level, how Reset clears saved
 * data, how a row tap starts a redo, and what Back saves.
 */
package au.com.lorbelor.addled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoreCardTest
{
    /** level 1.0 perfect in 65.432 s, level 1.1 scored 85 after 3 retries in 1.234 s */
    static void savePlayedLevels()
    {
        // Keys take the form "pack Level major.minor field", with zero-based levels. Level1.0 and
        // Level1.1 are shown as 1.0 and 1.1.
        Play.prefs().edit()
                .putInt("1 Level0.0 score", 100).putLong("1 Level0.0 fastest time", 65432)
                .putInt("1 Level0.1 score", 85).putInt("1 Level0.1 retries", 3).putLong("1 Level0.1 fastest time", 1234)
                .commit();
    }

    static String text(TableRow row, int column)
    {
        // Column 0 holds the level name, 2 the retries and 3 the time. Column 1 holds the score.
        return ((TextView) row.getChildAt(column)).getText().toString();
    }

    static int centrePixel(TableRow row)
    {
        // Only works on rows whose column 1 is an image, such as the perfect and locked rows here.
        // A played row holds its score as text instead.
        Bitmap cell = ((BitmapDrawable) ((ImageView) row.getChildAt(1)).getDrawable()).getBitmap();
        return cell.getPixel(cell.getWidth() / 2, cell.getHeight() / 2);
    }

    static void tapRow(MainActivity a, int row)
    {
        ScrollView card = a.scoreCardDialog.findViewById(R.id.scrollView2);
        // Aims at the middle of the given row, less how far the card has scrolled. With a row
        // height of 100 and no scroll, row 5 is hit at y = 550.
        float y = a.scoreCardRowHeight * row + a.scoreCardRowHeight / 2f - card.getScrollY();
        long now = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
        // The lift comes 50 ms after the press at the same point, so the pair reads as a tap.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, y, 0));
        Play.idle();
    }

    @Test
    public void rowsShowStarLockScoreRetriesAndTimes()
    {
        savePlayedLevels();
        MainActivity a = Play.launch();
        // The times are formatted while the card is built, so the build runs in the half-hour zone
        // where a time-of-day format would be off.
        Play.inHalfHourZone(() -> Play.startPack(a, 1));

        TableRow perfect = (TableRow) Play.scoreTable(a).getChildAt(0);
        TableRow played = (TableRow) Play.scoreTable(a).getChildAt(1);
        TableRow locked = (TableRow) Play.scoreTable(a).getChildAt(2);
        assertEquals("Level 1.0", text(perfect, 0));
        // The perfect row and the locked row each have their own fixed colour at the centre of the
        // image.
        assertEquals(0xFFE65100, centrePixel(perfect));
        assertEquals("01:05.432", text(perfect, 3));
        assertEquals("85", text(played, 1));
        assertEquals("3 retries", text(played, 2));
        assertEquals("00:01.234", text(played, 3));
        assertEquals(0xFF424242, centrePixel(locked));
        // A level never played shows 0 retries and N/A in place of a time.
        assertEquals("0 retries", text(locked, 2));
        assertEquals("N/A", text(locked, 3));
        // Row 499 is the last of 500 rows. That is 50 major levels of 10, so index 499 is shown as
        // 50.9.
        assertEquals("Level 50.9", text((TableRow) Play.scoreTable(a).getChildAt(499), 0));
    }

    @Test
    public void continueStartsLatestUnlockedLevel()
    {
        savePlayedLevels();
        MainActivity a = Play.launch();
        Play.startPack(a, 1);
        // With 1.0 and 1.1 saved, Continue opens 1.2 as a new level, not a redo, with a full
        // score.
        Play.click(a.scoreCardDialog, R.id.continueButton);
        Play.waitForGrid(a);

        assertEquals(0, a.majorLevel);
        assertEquals(2, a.minorLevel);
        assertEquals(100, a.score);
        assertFalse(a.redoingLevel);
        assertTrue(a.grid[0][0].valid && a.grid[1][1].valid);
        assertSame(a.offscreenBitmap, Play.shown(a));
        assertFalse(a.scoreCardDialog.isShowing());
    }

    @Test
    public void resetAsksFirstThenClearsEverything()
    {
        savePlayedLevels();
        Play.prefs().edit().putInt("Coin Total", 6).commit();
        MainActivity a = Play.launch();
        Play.startPack(a, 1);

        Play.click(a.scoreCardDialog, R.id.resetButton);
        // No leaves the in-memory score and coins as they were.
        Play.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(100, a.scores[0][0].score);
        assertEquals(6, a.coinTotal);

        Play.click(a.scoreCardDialog, R.id.resetButton);
        Play.answer(DialogInterface.BUTTON_POSITIVE);
        Play.waitForScoreCard(a);
        for (int level = 0; level < 2; level++)
        {
            // A reset level reads as score -999, 0 retries and fastest time -1.
            assertEquals(-999, a.scores[0][level].score);
            assertEquals(0, a.scores[0][level].retries);
            assertEquals(-1, a.scores[0][level].fastestTime);
        }
        assertEquals(0, a.coinTotal);
        // The defaults here differ from the expected values, so a key that was removed instead of
        // rewritten would fail.
        assertEquals(-999, Play.prefs().getInt("1 Level0.0 score", 0));
        assertEquals(0, Play.prefs().getInt("1 Level0.1 retries", 9));
        assertEquals(0, Play.prefs().getInt("Coin Total", 6));
        assertEquals("0 retries", text((TableRow) Play.scoreTable(a).getChildAt(1), 2));
    }

    @Test
    public void tapOnPlayedRowRedoesThatLevel()
    {
        savePlayedLevels();
        MainActivity a = Play.launch();
        Play.startPack(a, 1);

        // Row 5 (level 1.5) is locked, so the tap leaves the card open and counts no retry.
        tapRow(a, 5);
        assertTrue(a.scoreCardDialog.isShowing());
        assertEquals(0, a.scores[0][5].retries);

        // Tapping played row 1 redoes level 1.1. Retries go from 3 to 4, both in memory and in the
        // prefs.
        tapRow(a, 1);
        Play.waitForGrid(a);
        assertEquals(4, a.scores[0][1].retries);
        assertEquals(4, Play.prefs().getInt("1 Level0.1 retries", 0));
        assertTrue(a.redoingLevel);
        assertEquals(0, a.majorLevel);
        assertEquals(1, a.minorLevel);
        assertFalse(a.scoreCardDialog.isShowing());
    }

    @Test
    public void backSavesAndShowsWelcome()
    {
        MainActivity a = Play.launch();
        Play.startPack(a, 2);
        // Choosing pack 2 does not save the pack straight away. It is written only when Back is
        // pressed on the score card.
        assertEquals(1, Play.prefs().getInt("Level Pack", 1));

        a.scoreCardDialog.onBackPressed();
        Play.idle();
        assertEquals(2, Play.prefs().getInt("Level Pack", 1));
        assertTrue(MainActivity.welcomeDialog.isShowing());
        assertFalse(a.scoreCardDialog.isShowing());
    }
}

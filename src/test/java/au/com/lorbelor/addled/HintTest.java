/*
 * Robolectric tests of the hint dialog on real saved levels. Each test opens a level with a set
 * number of coins, groups cells by tapping them, and opens the hint dialog from its icon. It then
 * checks which groups a hint crosses out, what the hint costs, and what Cancel and Back leave
 * behind. Cells are written as {x, y}, the same order as grid[x][y] and Play.tapCell.
 */
package au.com.lorbelor.addled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToastWithView.class)
public class HintTest
{
    /** on level 3.0 (target 15) these cells reach the target but are no answer: 1 + 7 + 7 and 6 + 6 + 3 */
    static final int[][] WRONG1 = {{2, 1}, {2, 2}, {3, 2}};
    static final int[][] WRONG2 = {{1, 2}, {0, 3}, {1, 3}};
    /** an answer: 5 + 1 + 9 */
    static final int[][] RIGHT = {{3, 0}, {0, 1}, {2, 3}};

    /**
     * Taps each cell in order, then checks that the first one now has a group. A group of -1 means
     * ungrouped, so the assertion fails if the taps never closed a group.
     */
    static void group(MainActivity a, int[][] cells)
    {
        for (int[] cell : cells)
            Play.tapCell(a, cell[0], cell[1]);
        assertTrue(a.grid[cells[0][0]][cells[0][1]].group >= 0);
    }

    /**
     * True only when every listed cell is marked wrong. An empty array also gives true.
     */
    static boolean crossed(MainActivity a, int[][] cells)
    {
        boolean all = true;
        for (int[] cell : cells)
            all &= a.grid[cell[0]][cell[1]].markedWrong;
        return all;
    }

    /**
     * True only when no listed cell is marked wrong.
     */
    static boolean uncrossed(MainActivity a, int[][] cells)
    {
        for (int[] cell : cells)
            if (a.grid[cell[0]][cell[1]].markedWrong)
                return false;
        return true;
    }

    @Test
    public void oneCoinHintCrossesOutOneWrongGroup()
    {
        // Level index 2.0 is shown as level 3.0, with exactly one coin. That is enough for the
        // one-coin hint but not for a second one.
        MainActivity a = Play.level(2, 0, 1);
        assertEquals(15.0, a.targetnumber, 0);
        group(a, WRONG1);
        group(a, WRONG2);
        Play.tapHintIcon(a);
        assertTrue(a.hintDialog.isShowing());
        assertTrue(((TextView) a.hintDialog.findViewById(R.id.hintCoinTotalTextView)).getText().toString()
                .startsWith("You currently have 1 total coins"));

        // WRONG1 was grouped first, and it is the only group this hint crosses out. The coin is
        // spent and the dialog closes.
        Play.click(a.hintDialog, R.id.hintButton1);
        assertTrue(crossed(a, WRONG1));
        assertTrue(uncrossed(a, WRONG2));
        assertEquals(0, a.coinTotal);
        assertFalse(a.hintDialog.isShowing());

        // With the coin total now 0, the same button gives an alert instead of a hint.
        Play.tapHintIcon(a);
        Play.click(a.hintDialog, R.id.hintButton1);
        assertEquals("You do not have enough coins.", Play.alertMessage());
    }

    @Test
    public void fiveCoinHintCrossesOutEveryWrongGroup()
    {
        MainActivity a = Play.level(2, 0, 5);
        group(a, WRONG1);
        group(a, RIGHT);
        group(a, WRONG2);
        Play.tapHintIcon(a);
        // The default of 5 in the prefs read below means a total that was never saved would fail
        // the check. Only a stored 0 passes.
        Play.click(a.hintDialog, R.id.hintButton3);
        assertTrue(crossed(a, WRONG1));
        assertTrue(crossed(a, WRONG2));
        assertTrue(uncrossed(a, RIGHT));
        assertEquals(0, Play.prefs().getInt("Coin Total", 5));
        // After the hint, mainView shows the grid bitmap again rather than the dialog's backdrop.
        assertSame(a.offscreenBitmap, Play.shown(a));
    }

    @Test
    public void hintWithNoWrongGroupStillCostsACoin()
    {
        // On level 1.0, grouping answer 0 leaves only valid groups. The hint still takes the
        // single coin.
        MainActivity a = Play.level(0, 0, 1);
        for (int[] cell : Play.answer(a, 0))
            Play.tapCell(a, cell[0], cell[1]);
        Play.tapHintIcon(a);
        Play.click(a.hintDialog, R.id.hintButton1);
        assertEquals("No invalid groups found.", Play.alertMessage());
        assertEquals(0, a.coinTotal);
    }

    @Test
    public void cancelAndBackReturnToTheGridWithNothingSelected()
    {
        MainActivity a = Play.level(10, 0, 0);
        int[] plain1 = null, plain2 = null, multiplied = null;
        // Scans in row order. multiplied ends as the last multiplied cell, plain1 as the first
        // cell that is neither multiplied nor divided, and plain2 as the last other such cell.
        for (int y = 0; y < a.gridsize; y++)
            for (int x = 0; x < a.gridsize; x++)
                if (a.grid[x][y].multiplied) multiplied = new int[]{x, y};
                else if (!a.grid[x][y].divided && plain1 == null) plain1 = new int[]{x, y};
                else if (!a.grid[x][y].divided) plain2 = new int[]{x, y};

        Play.tapCell(a, plain1[0], plain1[1]);
        Play.tapHintIcon(a);
        // Cancel must drop the pending selection and clear the running sum, as well as close the
        // dialog.
        Play.click(a.hintDialog, R.id.cancelButton);
        assertFalse(a.hintDialog.isShowing());
        assertSame(a.offscreenBitmap, Play.shown(a));
        assertFalse(a.grid[plain1[0]][plain1[1]].selected);
        assertEquals("", a.sum);

        // plain2 starts a selection, so the multiplied cell can follow it. Tapping plain2 again
        // leaves nothing selected, the multiplied cell included.
        Play.tapCell(a, plain2[0], plain2[1]);
        Play.tapCell(a, multiplied[0], multiplied[1]);
        Play.tapCell(a, plain2[0], plain2[1]);
        assertFalse(a.grid[multiplied[0]][multiplied[1]].selected);
        assertTrue(a.selections.isEmpty());

        Play.tapHintIcon(a);
        a.hintDialog.onBackPressed();
        // Back only queues the dismissal, so the looper is idled before checking it.
        Play.idle();
        assertFalse(a.hintDialog.isShowing());
        assertSame(a.offscreenBitmap, Play.shown(a));
    }
}

/*
 * Robolectric tests of a single level from first draw to its end. They check how the grid is
 * filled and drawn and how taps select, group and ungroup cells. They also check the score
 * penalties, what winning saves, and the end-of-level choices: next level, Back and replay. Drawn
 * text is caught with Play.recordTexts, which has to be installed before the tap or dialog that
 * causes the redraw.
 */
package au.com.lorbelor.addled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToastWithView.class)
public class LevelTest
{
    /**
     * Reads the statistics text of the end-of-level dialog.
     */
    static String endText(MainActivity a)
    {
        return ((TextView) a.endLevelDialog.findViewById(R.id.statsTextView)).getText().toString();
    }

    @Test
    public void firstLevelIsFilledWithAnswersAndDrawn()
    {
        // Level 1.0 is a 2x2 grid with target 10 and two answers of two cells each. Both formulas
        // evaluate to 10, and each answer's cell values add up to 10.
        MainActivity a = Play.level(0, 0, 0);
        assertEquals(2, a.gridsize);
        assertEquals(10.0, a.targetnumber, 0);
        assertEquals(2, a.formulas.size());
        for (int g = 0; g < 2; g++)
        {
            assertEquals(10.0, a.evaluateSum(a.formulas.get(g)), 0);
            int total = 0;
            for (int[] cell : Play.answer(a, g))
                total += a.grid[cell[0]][cell[1]].value;
            assertEquals(10, total);
        }
        assertTrue(a.grid[0][0].valid && a.grid[1][0].valid && a.grid[0][1].valid && a.grid[1][1].valid);

        List<String> texts = Play.recordTexts(a);
        int[] cell = Play.answer(a, 0).get(0);
        int value = a.grid[cell[0]][cell[1]].value;
        // One tapped cell of value v leaves 10 - v to find. For example, v = 3 draws "Target 10 (
        // 7 from 1 number )" and "3=3", and the score stays 100.
        Play.tapCell(a, cell[0], cell[1]);
        assertTrue(texts.contains("Level 1.0"));
        assertTrue(texts.contains("Target 10 ( " + (10 - value) + " from 1 number )"));
        assertTrue(texts.contains(value + "=" + value));
        assertTrue(texts.contains("Your score this level is 100"));
        assertTrue(texts.contains(String.valueOf(value)));
    }

    @Test
    public void romanNumeralLevelDrawsNumerals()
    {
        MainActivity a = Play.level(35, 0, 0);
        List<String> texts = Play.recordTexts(a);
        // Opening and cancelling the hint dialog redraws the grid while the recorder is in place.
        Play.tapHintIcon(a);
        Play.click(a.hintDialog, R.id.cancelButton);
        assertTrue(texts.contains("Level 36.0"));
        int romans = 0;
        for (int y = 0; y < a.gridsize; y++)
            for (int x = 0; x < a.gridsize; x++)
                if (a.grid[x][y].valid && a.grid[x][y].romanNumerals)
                {
                    romans++;
                    // Math.abs is used because a cell value can be negative. endsWith allows text
                    // drawn in front of the numeral.
                    String numeral = MainActivity.IntegerToRomanNumeral(Math.abs(a.grid[x][y].value));
                    assertTrue(numeral, texts.stream().anyMatch(t -> t.endsWith(numeral)));
                }
        assertTrue(romans > 0);
    }

    @Test
    public void cellsAreSelectedDeselectedGroupedAndUngrouped()
    {
        MainActivity a = Play.level(0, 0, 0);
        List<String> texts = Play.recordTexts(a);
        int[] first = Play.answer(a, 0).get(0), partner = Play.answer(a, 0).get(1);
        int[] other = Play.answer(a, 1).get(0), last = Play.answer(a, 1).get(1);
        int value = a.grid[first[0]][first[1]].value;

        Play.tapCell(a, first[0], first[1]);
        assertTrue(a.grid[first[0]][first[1]].selected);
        // Only the last drawn Target line counts, because earlier lines come from earlier redraws.
        assertEquals("Target 10 ( " + (10 - value) + " from 1 number )",
                texts.stream().filter(t -> t.startsWith("Target")).reduce((earlier, later) -> later).get());

        Play.tapCell(a, other[0], other[1]);
        assertTrue(a.grid[other[0]][other[1]].selected);
        assertEquals(-1, a.grid[other[0]][other[1]].group);
        // Two cells from different answers are already selected. A third is refused with a toast
        // and stays unselected.
        Play.tapCell(a, last[0], last[1]);
        assertEquals("You have already selected 2 grid cells.", Play.toastText());
        assertFalse(a.grid[last[0]][last[1]].selected);

        // Deselecting a cell costs one point: 100 becomes 99.
        Play.tapCell(a, other[0], other[1]);
        assertFalse(a.grid[other[0]][other[1]].selected);
        assertEquals(99, a.score);

        // The partner closes answer 0 into group 0. The group takes groupcolors[0], and the
        // partner is not left selected.
        Play.tapCell(a, partner[0], partner[1]);
        assertEquals(0, a.grid[first[0]][first[1]].group);
        assertEquals(0, a.grid[partner[0]][partner[1]].group);
        assertEquals(a.groupcolors[0], a.grid[partner[0]][partner[1]].color);
        assertFalse(a.grid[partner[0]][partner[1]].selected);

        // Tapping a grouped cell breaks the whole group, so both cells go back to -1. This costs
        // two more points, 99 to 97.
        Play.tapCell(a, first[0], first[1]);
        assertEquals(-1, a.grid[first[0]][first[1]].group);
        assertEquals(-1, a.grid[partner[0]][partner[1]].group);
        assertEquals(97, a.score);
    }

    @Test
    public void groupCannotStartWithMultiplication()
    {
        MainActivity a = Play.level(10, 0, 0);
        for (int y = 0; y < a.gridsize; y++)
            for (int x = 0; x < a.gridsize; x++)
                if (a.grid[x][y].multiplied)
                {
                    // Only the first multiplied cell found is tried. The test then returns, and
                    // the error below is reached only if none exists.
                    Play.tapCell(a, x, y);
                    assertEquals("First in a group cannot be a multiplication.", Play.toastText());
                    assertFalse(a.grid[x][y].selected);
                    assertTrue(a.selections.isEmpty());
                    return;
                }
        throw new AssertionError("no multiplied cell");
    }

    @Test
    public void winningSavesScoreTimeAndCoins()
    {
        // In a zone half an hour off the hour, a duration formatted as a local time would be 30
        // minutes wrong, so the expected text catches it.
        Play.inHalfHourZone(() -> {
            MainActivity a = Play.level(0, 0, 0);
            // Moves the clock by 65432 ms before the winning taps. The upper bound of 66000 leaves
            // room for the idling the taps do.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(65432));
            Play.win(a);
            assertTrue(a.endLevelDialog.isShowing());
            long time = Play.prefs().getLong("1 Level0.0 fastest time", 0);
            assertTrue(time >= 65432 && time < 66000);
            // Takes the minutes, seconds and milliseconds from the saved time. For example, 65432
            // gives 65432/60000 = 1, 65432/1000 % 60 = 5 and 65432 % 1000 = 432, so "01:05.432". A
            // score of 100 earns 2 coins.
            assertEquals("Your score was a perfect 100!!\n\nYour time was "
                    + String.format("%02d:%02d.%03d", time / 60000, time / 1000 % 60, time % 1000)
                    + "\n\nYou earned 2 hint coins for a total of 2.", endText(a));
            assertEquals(100, Play.prefs().getInt("1 Level0.0 score", 0));
            assertEquals(2, Play.prefs().getInt("Coin Total", 0));
        });
    }

    @Test
    public void winningAt99GivesOneCoin()
    {
        MainActivity a = Play.level(0, 0, 3);
        // Selecting and then deselecting the same cell costs one point. A win at 99 adds one coin
        // to the 3 already held, making 4.
        Play.tapCell(a, 0, 0);
        Play.tapCell(a, 0, 0);
        Play.win(a);
        assertTrue(endText(a), endText(a).startsWith("Your score was 99 out of 100.\n\n"));
        assertEquals(4, a.coinTotal);
        assertEquals(99, a.scores[0][0].score);
    }

    @Test
    public void nextLevelFillsTheFollowingGrid()
    {
        MainActivity a = Play.level(0, 0, 0);
        Play.win(a);
        // Next level moves to minor level 1 on a fresh grid. The score goes back to 100 and no
        // cell is grouped.
        Play.click(a.endLevelDialog, R.id.nextLevelButton);
        Play.waitForGrid(a);
        assertEquals(1, a.minorLevel);
        assertEquals(100, a.score);
        assertEquals(-1, a.grid[0][0].group);
        assertFalse(a.endLevelDialog.isShowing());
    }

    @Test
    public void afterMinorLevel9TheNewLevelIsDescribed()
    {
        // Winning level 1.9 leads to major level 2. The new-level dialog describes it before the
        // grid is built, and it must state a grid of 9 squares, a target between 10 and 15, and
        // groups of 3.
        MainActivity a = Play.level(0, 9, 0);
        Play.win(a);
        Play.click(a.endLevelDialog, R.id.nextLevelButton);
        assertTrue(a.newLevelDialog.isShowing());
        String text = ((TextView) a.newLevelDialog.findViewById(R.id.textView2)).getText().toString();
        assertTrue(text, text.startsWith("Congratulations!  You have reached level 2."));
        assertTrue(text, text.contains("The gridsize is now 9 squares and you need to make a total value that is randomly picked between 10 and 15 from 3 squares."));

        Play.click(a.newLevelDialog, R.id.okButton);
        Play.waitForGrid(a);
        assertEquals(1, a.majorLevel);
        assertEquals(0, a.minorLevel);
        assertEquals(3, a.gridsize);
    }

    @Test
    public void backOnEndLevelShowsScoreCard()
    {
        MainActivity a = Play.level(0, 0, 0);
        Play.win(a);
        // Back on the end dialog goes to the score card, with the level already advanced to 1.1.
        a.endLevelDialog.onBackPressed();
        Play.waitForScoreCard(a);
        assertEquals(1, a.minorLevel);
        assertFalse(a.endLevelDialog.isShowing());
    }

    @Test
    public void replayShowsEveryStateThenEndLevel()
    {
        MainActivity a = Play.level(0, 0, 0);
        Play.win(a);
        // The list is copied so that the replay cannot change what is compared. A level won with
        // four taps leaves five saved states.
        List<MainActivity.gridCell[][]> states = new ArrayList<>(a.replayGridList);
        assertEquals(5, states.size());

        a.endLevelDialog.findViewById(R.id.replayButton).performClick();
        Play.idle();
        // After idling, the first state is still on screen. Each later state appears only after
        // further posted tasks.
        assertSame("each step stays on screen for a while", states.get(0), a.grid);
        List<MainActivity.gridCell[][]> shown = new ArrayList<>();
        // Runs one main-looper task per step, at most 20. A grid is recorded only when it differs
        // from the last one recorded, so the result lists the states in the order they were shown.
        for (int step = 0; step < 20 && !a.endLevelDialog.isShowing(); step++)
        {
            if (shown.isEmpty() || shown.get(shown.size() - 1) != a.grid)
                shown.add(a.grid);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(states, shown);
        assertTrue(a.endLevelDialog.isShowing());
        assertSame(states.get(4), a.grid);
        assertNotSame(states.get(0), a.grid);
    }
}

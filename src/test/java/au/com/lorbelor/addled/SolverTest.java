/*
 * Robolectric tests for the cheat dialog, which is opened from the hint dialog. They check that it
 * lists the grid's answers, runs the solver, crosses out wrong groups, starts a chosen level and
 * stops a long search. They also check that the speech engine is created and released, and that
 * dialog buttons give haptic feedback. Each cheat-dialog test first calls openCheatDialog, and the
 * ToastWithView shadow applies to every test here.
 */
package au.com.lorbelor.addled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.HapticFeedbackConstants;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToastWithView.class)
public class SolverTest
{
    /**
     * Taps the hint icon, then presses the hint dialog's second button; the assertion ensures
     * later clicks on cheatDialog views reach a dialog that is actually showing.
     */
    static void openCheatDialog(MainActivity a)
    {
        Play.tapHintIcon(a);
        Play.click(a.hintDialog, R.id.hintButton2);
        assertTrue(a.cheatDialog.isShowing());
    }

    @Test
    public void cheatDialogListsAnswersAndSolverSolves()
    {
        MainActivity a = Play.level(0, 0, 0);
        openCheatDialog(a);
        // The expected text is a count line followed by each formula on its own line, every line
        // ending in a newline, so the order of a.formulas must match the listing.
        assertEquals("2 answers for current grid;\n" + a.formulas.get(0) + "\n" + a.formulas.get(1) + "\n",
                ((TextView) a.cheatDialog.findViewById(R.id.solutionTextView)).getText().toString());

        Play.click(a.cheatDialog, R.id.solveButton);
        // The solver runs in the background, so the test polls until solverRunning drops before it
        // reads the alert.
        Play.waitFor(() -> !a.solverRunning);
        assertTrue(Play.alertMessage().startsWith("Solution found."));
        assertFalse(a.solverDialog.isShowing());
        // Each of the four cells of the 2x2 grid must have a group index of zero or more, which
        // shows that the solver placed every square in a group.
        for (int y = 0; y < 2; y++)
            for (int x = 0; x < 2; x++)
                assertTrue(a.grid[x][y].group >= 0);
    }

    @Test
    public void showCrossesOutWrongGroupsAndCloseReturns()
    {
        MainActivity a = Play.level(2, 0, 0);
        // One wrong group and one right group are formed before the dialog opens, so Show has both
        // kinds to judge.
        HintTest.group(a, HintTest.WRONG1);
        HintTest.group(a, HintTest.RIGHT);
        openCheatDialog(a);
        Play.click(a.cheatDialog, R.id.showButton);
        assertTrue(HintTest.crossed(a, HintTest.WRONG1));
        assertTrue(HintTest.uncrossed(a, HintTest.RIGHT));
        assertFalse(a.cheatDialog.isShowing());

        openCheatDialog(a);
        Play.click(a.cheatDialog, R.id.closeButton);
        assertFalse(a.cheatDialog.isShowing());
        // assertSame checks that the displayed image is the offscreen bitmap object itself,
        // meaning Close went back to the game view.
        assertSame(a.offscreenBitmap, Play.shown(a));
    }

    @Test
    public void levelPickerStartsChosenLevel()
    {
        MainActivity a = Play.level(0, 0, 0);
        openCheatDialog(a);
        ((Spinner) a.cheatDialog.findViewById(R.id.majorLevelSpinner)).setSelection(3);
        ((Spinner) a.cheatDialog.findViewById(R.id.minorLevelSpinner)).setSelection(4);
        // Spinner positions 3 and 4 become majorLevel 3 and minorLevel 4 with no offset; the level
        // chosen that way has a 5x5 grid.
        Play.click(a.cheatDialog, R.id.startButton);
        Play.waitForGrid(a);
        assertEquals(3, a.majorLevel);
        assertEquals(4, a.minorLevel);
        assertEquals(5, a.gridsize);
        assertFalse(a.cheatDialog.isShowing());
    }

    @Test
    public void stopEndsALongSearch()
    {
        MainActivity a = Play.level(9, 0, 0);
        openCheatDialog(a);
        Play.click(a.cheatDialog, R.id.solveButton);
        // The solver dialog is still showing straight after Solve, so the search is still running
        // when Stop is pressed.
        assertTrue(a.solverDialog.isShowing());
        Play.click(a.solverDialog, R.id.stopButton);
        Play.waitFor(() -> !a.solverRunning);
        assertTrue(Play.alertMessage().startsWith("ADDLED could not solve this level."));
    }

    @Test
    public void speechCheckCreatesSpeakerReleasedOnDestroy()
    {
        // Launch only starts the speech data check for a result; no engine exists until that
        // result is delivered.
        MainActivity a = Play.launch();
        Intent check = shadowOf(a).getNextStartedActivityForResult().intent;
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        // Returning RESULT_OK makes the activity create a TextToSpeech engine, and idle runs the
        // work that was posted.
        shadowOf(a).receiveResult(check, Activity.RESULT_OK, new Intent());
        Play.idle();
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertNotNull(engine);

        // Driving the lifecycle through to destroy must shut the engine down.
        Play.controller.pause().stop().destroy();
        assertTrue(engine.isShutdown());
    }

    @Test
    @Config(shadows = RecordedHaptics.class)
    public void hapticFeedbackOnDialogButtons()
    {
        // The preference is written before launch, so the activity reads it at startup.
        Play.prefs().edit().putBoolean("Haptic Feedback", true).commit();
        Play.launch();
        Play.click(MainActivity.welcomeDialog, R.id.helpButton);
        assertEquals(HapticFeedbackConstants.VIRTUAL_KEY, RecordedHaptics.lastFeedback);
        assertEquals("View#performHapticFeedback", RecordedHaptics.lastReason);
    }
}

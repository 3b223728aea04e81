/*
 * Robolectric tests for the welcome dialog. They cover the settings shown at launch, starting a
 * pack, an unpaid pack, the About and Help buttons, leaving with Back, and saving settings and
 * scores for each pack. Preferences are written before Play.launch so the new activity reads them.
 * settingsAndScoresPersistPerPack launches twice in one test, so both activities share the same
 * stored preferences.
 */
package au.com.lorbelor.addled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest
{
    @Test
    public void launchShowsWelcomeDialogWithSavedSettings()
    {
        Play.prefs().edit().putBoolean("High Contrast", true).commit();
        MainActivity a = Play.launch();

        // The main image stays hidden while the welcome dialog is up.
        assertEquals(View.GONE, a.findViewById(R.id.imageView).getVisibility());
        assertTrue(MainActivity.welcomeDialog.isShowing());
        Spinner packs = MainActivity.welcomeDialog.findViewById(R.id.levelPacksSpinner);
        // There are ten packs and the first is selected; positions start at zero, so position 9
        // holds pack 10.
        assertEquals(10, packs.getCount());
        assertEquals(0, packs.getSelectedItemPosition());
        assertEquals("Level Pack 10 - 500 Levels", packs.getItemAtPosition(9));
        assertTrue(((CheckBox) MainActivity.welcomeDialog.findViewById(R.id.highContrastCheckBox)).isChecked());
        assertFalse(((CheckBox) MainActivity.welcomeDialog.findViewById(R.id.showZoomedSquaresCheckBox)).isChecked());
    }

    @Test
    public void startTakesPackAndOptionsAndShowsScoreCard()
    {
        MainActivity a = Play.launch();
        ((CheckBox) MainActivity.welcomeDialog.findViewById(R.id.highContrastCheckBox)).setChecked(true);
        Play.startPack(a, 3);

        assertEquals(3, a.levelPack);
        assertTrue(a.highContrast);
        assertEquals("Level Pack 3 Score Card", ((TextView) a.scoreCardDialog.findViewById(R.id.titleTextView)).getText().toString());
        // The score table has 500 rows, one for each level in the pack.
        assertEquals(500, Play.scoreTable(a).getChildCount());
    }

    @Test
    public void unpaidPackIsOfferedForSaleAndNotStarted()
    {
        // Marking pack 2 unpaid adds the BUY suffix to its label at position 1.
        Play.prefs().edit().putBoolean("Paid For Level Pack 2", false).commit();
        MainActivity a = Play.launch();
        Spinner packs = MainActivity.welcomeDialog.findViewById(R.id.levelPacksSpinner);
        assertEquals("Level Pack 2 - 500 Levels - BUY", packs.getItemAtPosition(1));
        packs.setSelection(1);
        Play.click(MainActivity.welcomeDialog, R.id.startButton);

        // Starting the unpaid pack gives this alert instead of the score card, so the pack is not
        // started.
        assertEquals("ERROR purchaseLevelPacksDialog passed to displayDialog is incorrect!",
                Play.alertMessage());
        assertFalse(a.scoreCardDialog.isShowing());
    }

    @Test
    public void aboutShowsVersionAndReturnsToWelcome()
    {
        MainActivity a = Play.launch();
        Play.click(MainActivity.welcomeDialog, R.id.aboutButton);
        // The expected date is built with the same pattern and the default time zone the code
        // under test uses, so the check holds in any zone.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1598311607012L));
        String text = ((TextView) a.aboutDialog.findViewById(R.id.textView2)).getText().toString();
        assertTrue(text, text.startsWith("Version 1.14 - " + date));
        // Opening About hides the welcome dialog.
        assertFalse(MainActivity.welcomeDialog.isShowing());

        // The web button must fire an ACTION_VIEW intent for the store page.
        Play.click(a.aboutDialog, R.id.webButton);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=au.com.lorbelor.addled", web.getDataString());

        // Both Close and Back on About must bring the welcome dialog back; idle lets the work
        // posted by Back run.
        Play.click(a.aboutDialog, R.id.closeButton);
        assertTrue(MainActivity.welcomeDialog.isShowing());
        assertFalse(a.aboutDialog.isShowing());

        Play.click(MainActivity.welcomeDialog, R.id.aboutButton);
        a.aboutDialog.onBackPressed();
        Play.idle();
        assertTrue(MainActivity.welcomeDialog.isShowing());
    }

    @Test
    public void helpOpensHelpPage()
    {
        MainActivity a = Play.launch();
        Play.click(MainActivity.welcomeDialog, R.id.helpButton);
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http://www.puzzle-maker.example/help/help.htm", help.getDataString());
    }

    @Test
    public void backSavesAndEndsProcess()
    {
        MainActivity a = Play.launch();
        // The coin total is set directly; Back on the welcome dialog must save it under Coin Total
        // and then kill the process.
        a.coinTotal = 7;
        MainActivity.welcomeDialog.onBackPressed();
        Play.idle();
        assertEquals(7, Play.prefs().getInt("Coin Total", 0));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void settingsAndScoresPersistPerPack()
    {
        MainActivity a = Play.launch();
        a.levelPack = 2;
        a.coinTotal = 9;
        a.zoomSquares = true;
        a.scores[4][7].score = 85;
        a.scores[4][7].retries = 3;
        a.scores[4][7].fastestTime = 61234;
        // SaveSettings writes the pack, coins, zoom option and the scores of this one level to
        // preferences, and the second launch below reads them back.
        a.SaveSettings();

        MainActivity b = Play.launch();
        assertEquals(2, b.levelPack);
        assertEquals(9, b.coinTotal);
        assertTrue(b.zoomSquares);
        assertEquals(85, b.scores[4][7].score);
        assertEquals(3, b.scores[4][7].retries);
        assertEquals(61234, b.scores[4][7].fastestTime);
        // After switching to pack 1 and reloading, the same level shows the default values -999
        // and -1, which shows that scores are stored separately for each pack.
        b.levelPack = 1;
        b.LoadScores();
        assertEquals(-999, b.scores[4][7].score);
        assertEquals(-1, b.scores[4][7].fastestTime);
    }
}

package au.com.lorbelor.addled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest
{
    @Test
    public void launchShowsWelcomeDialogWithSavedSettings()
    {
        Play.context().getSharedPreferences("ADDLED", Context.MODE_PRIVATE).edit()
                .putBoolean("High Contrast", true).commit();
        MainActivity a = Play.launch();

        assertEquals(View.GONE, a.findViewById(R.id.imageView).getVisibility());
        assertTrue(MainActivity.welcomeDialog.isShowing());
        Spinner packs = MainActivity.welcomeDialog.findViewById(R.id.levelPacksSpinner);
        assertEquals(10, packs.getCount());
        assertEquals(0, packs.getSelectedItemPosition());
        assertEquals("Level Pack 10 - 500 Levels", packs.getItemAtPosition(9));
        assertTrue(((CheckBox) MainActivity.welcomeDialog.findViewById(R.id.highContrastCheckBox)).isChecked());
        assertFalse(((CheckBox) MainActivity.welcomeDialog.findViewById(R.id.showZoomedSquaresCheckBox)).isChecked());
    }
}

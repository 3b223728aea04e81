package au.com.lorbelor.addled;

import android.os.SystemVibrator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemVibrator;

/**
 * Test shadow: records the haptic feedback that views ask of the vibrator, which Robolectric
 * hands to a vibrator service that keeps nothing.
 */
@Implements(SystemVibrator.class)
public class RecordedHaptics extends ShadowSystemVibrator
{
    static int lastFeedback = -1;
    static String lastReason;

    @Implementation
    protected void performHapticFeedback(int constant, boolean always, String reason, boolean fromIme)
    {
        lastFeedback = constant;
        lastReason = reason;
    }
}

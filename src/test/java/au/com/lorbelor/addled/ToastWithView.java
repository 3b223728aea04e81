package au.com.lorbelor.addled;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Test shadow: text toasts get the LinearLayout holding the message that Android gives apps
 * targeting SDK 29, which handleTouch reads; Robolectric's own toasts have no view.
 */
@Implements(Toast.class)
public class ToastWithView extends ShadowToast
{
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration)
    {
        Toast toast = new Toast(context);
        LinearLayout layout = new LinearLayout(context);
        TextView message = new TextView(context);
        message.setText(text);
        layout.addView(message);
        toast.setView(layout);
        toast.setDuration(duration);
        return toast;
    }
}

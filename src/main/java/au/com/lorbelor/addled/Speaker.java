/*
 * Wraps Android text-to-speech. The constructor starts the engine with this object as its init
 * listener, onInit sets ready from the startup status, speak sets the rate and queues text, and
 * destroy shuts the engine down.
 */
package au.com.lorbelor.addled;

import android.content.Context;
import android.speech.tts.TextToSpeech;

/**
 * the app's text-to-speech wrapper; ready turns true once the engine has started
 */
public class Speaker implements TextToSpeech.OnInitListener
{
    private final TextToSpeech tts;
    public boolean ready = false;

    public Speaker(Context context)
    {
        tts = new TextToSpeech(context, this);
    }

    @Override
    public void onInit(int status)
    {
        ready = (status == TextToSpeech.SUCCESS);
    }

    public void speak(String text, Float rate)
    {
        tts.setSpeechRate(rate);
        // QUEUE_ADD puts the text after anything still waiting to be spoken, so nothing already
        // queued is cut off.
        tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
    }

    public void destroy()
    {
        tts.shutdown();
    }
}

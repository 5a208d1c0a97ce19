/*
 * Reads text aloud from a started, unbound Android service through one shared TextToSpeech engine.
 * The first start command only creates the engine, and later commands are handled by their action
 * string and a text extra. During speech, any command but START stops it; when idle, STOP is
 * ignored and anything else speaks the supplied text, so PLAY_OR_STOP toggles. A failed init
 * clears the engine so a later command retries, and destroying the service shuts it down.
 */
package com.neu.neu.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import com.neu.neu.R;

public class NewsReaderService extends Service implements TextToSpeech.OnInitListener {
    public static final String tag = NewsReaderService.class.getName();
    public TextToSpeech mTextToSpeech;

    public static class AvailableActions{
        public static final String START = "start";
        public static final String STOP = "stop";
        public static final String PLAY_OR_STOP = "play_or_stop";
    }

    public static class Data{
        public static final String TEXT_TO_SPEAK = "text_to_speak";
    }

    public NewsReaderService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onInit(int status) {
        if(status != TextToSpeech.SUCCESS){
            Toast.makeText(this, "Lectura en Voz Alta no Disponible.", Toast.LENGTH_LONG).show();
            // The failed engine is shut down and cleared, so the next start command builds a new
            // one and retries initialisation. It is still null when the constructor reports.
            if(mTextToSpeech != null){
                mTextToSpeech.shutdown();
            }
            mTextToSpeech = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The command that creates the engine is not otherwise handled, so any text it carries is
        // not spoken.
        if(mTextToSpeech == null){
            mTextToSpeech = new TextToSpeech(this, this);
        }else {
            String action = intent.getAction();
            if(action != null && action.equalsIgnoreCase(AvailableActions.START)){
                // Do nothing
            }else{
                Log.d(tag, "Action: " + action);

                // Checked before the action, so STOP, PLAY_OR_STOP and a text command all halt
                // current speech.
                if(mTextToSpeech.isSpeaking()){
                    mTextToSpeech.stop();
                }else if(action != null && action.equalsIgnoreCase(AvailableActions.STOP)){
                    // Just do nothing
                }else{
                    String textToSpeak = intent.getStringExtra(Data.TEXT_TO_SPEAK);
                    if(textToSpeak != null) {
                        // QUEUE_FLUSH drops anything still queued; a missing extra means nothing
                        // is spoken.
                        mTextToSpeech.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null);
                        Toast.makeText(this, R.string.read_aloud_started, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        return START_NOT_STICKY; // don't care if shut down and restarted
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(mTextToSpeech != null){
            mTextToSpeech.shutdown();
        }

    }


}

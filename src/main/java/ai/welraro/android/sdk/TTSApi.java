package ai.welraro.android.sdk;

import android.content.Context;

import androidx.annotation.Keep;

@Keep
public interface TTSApi {
    @SuppressWarnings("unused")
    void init(Context context, Callback<Boolean> callback);

    void speak(String textToSpeak, boolean flushPreviousQueue);

    @SuppressWarnings("WeakerAccess")
    void speak(String textToSpeak, boolean flushPreviousQueue, SpeechDoneListener speechDoneListener);

    void stopSpeaking();

    void releaseResource();

    interface SpeechDoneListener {

        /**
         * Called when {@link TTSApi} has finished speaking the utterance passed to
         * {@link TTSApi#speak(String, boolean, SpeechDoneListener)}.
         */
        void onSpeechDone();
    }
}

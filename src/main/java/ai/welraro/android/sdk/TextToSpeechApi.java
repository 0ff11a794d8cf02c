/*
 * Wraps the platform TextToSpeech engine behind TTSApi: init creates the engine asynchronously and
 * reports through initCallback once the user's preferred language is confirmed available. Each
 * spoken text is also its utterance id and is mapped to its done listener; the engine's onDone
 * looks up that listener and runs it on the main thread. Flushing or stopping clears the map, so
 * listeners of discarded utterances never fire.
 */
package ai.welraro.android.sdk;

import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.util.ValidationUtils;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Locale;

/**
 * An implementation of {@link TTSApi} with {@link TextToSpeech}
 */
public class TextToSpeechApi extends UtteranceProgressListener implements TTSApi {
	private TextToSpeech tts;
	/**
	 * Keyed by the text itself, so speaking the same text twice before it finishes keeps only the
	 * latest listener.
	 */
	private HashMap<String, SpeechDoneListener> utteranceCallbacks;

	@Override
	public void init(Context context, final Callback<Boolean> initCallback) {
		utteranceCallbacks = new HashMap<>();
		tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if(status == TextToSpeech.SUCCESS){
					Locale languageLocale = new Locale(WelraroLib.getUserLanguagePreference(WelraroLib.getSdkContext()));
					int result = tts.isLanguageAvailable(languageLocale);
					// Only LANG_AVAILABLE counts as success; the higher results
					// LANG_COUNTRY_AVAILABLE and LANG_COUNTRY_VAR_AVAILABLE go to the failure
					// branch, as do missing-language results.
					if(result == TextToSpeech.LANG_AVAILABLE){
						tts.setOnUtteranceProgressListener(TextToSpeechApi.this);
						tts.setLanguage(languageLocale);
						if (initCallback != null) {
							initCallback.success(true);
						}
					}else{
						if (initCallback != null) {
							WelraroException e = new WelraroException("Failed to init TTS service: Language Missing " + languageLocale.getDisplayLanguage());
							initCallback.failure(e);
							AnalyticUtils.logException(e);
						}
						// The engine is shut down even when no callback was given, so this
						// instance cannot speak afterwards.
						releaseResource();
					}

				}else{
					if (initCallback != null) {
						WelraroException e = new WelraroException("Failed to init TTS service " + " " + status);
						initCallback.failure(e);
						AnalyticUtils.logException(e);
					}
				}
			}
		});
	}

	@Override
	public void onStart(String utteranceId) {

	}

	@Override
	public void onDone(String utteranceId) {
		final SpeechDoneListener speechDoneListener = this.utteranceCallbacks.get(utteranceId);
		if (speechDoneListener != null) {
			// The engine calls onDone on its own thread, so the listener is posted to the main
			// looper.
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					speechDoneListener.onSpeechDone();
				}
			});
		}
	}

	@Override
	public void onError(String utteranceId) {
		AnalyticUtils.logException(new WelraroException(utteranceId + " failed text to speech" ));
	}

	@Override
	public void releaseResource() {
		stopSpeaking();
		tts.shutdown();
	}

	@Override
	public void speak(String text, boolean flush) {
		speak(text, flush, null);
	}

	@Override
	public void stopSpeaking() {
		if(tts.isSpeaking()) {
			tts.stop();
		}
		utteranceCallbacks.clear();
	}

	private void speakText(String text, int queueMode) {
		if (!ValidationUtils.notNullNonEmpty(text)){
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Bundle bundle = new Bundle();
			// The text serves as the utterance id in both API forms, which is how onDone finds the
			// listener stored under it.
			bundle.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, text);
			this.tts.speak(text, queueMode, bundle, text);
		} else {
			HashMap<String, String> map = new HashMap<>();
			map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, text);
			this.tts.speak(text, queueMode, map);
		}
	}

	@Override
	public void speak(String text, boolean flush, SpeechDoneListener speechDoneListener) {
		if (!ValidationUtils.notNullNonEmpty(text)){
			return;
		}
		// QUEUE_ADD appends after pending speech; QUEUE_FLUSH drops pending speech, and the
		// listeners of the dropped utterances are cleared with it.
		int queueMode = TextToSpeech.QUEUE_ADD;
		if (flush) {
			queueMode = TextToSpeech.QUEUE_FLUSH;
			utteranceCallbacks.clear();
		}
		// A null listener is stored as well; onDone skips it.
		utteranceCallbacks.put(text, speechDoneListener);
		speakText(text, queueMode);
	}
}

package ai.welraro.android.sdk;

/**
 * An item describing a text synthesize url and the callback for speech done
 */
class TtsQueueItem {
	/**
	 * The callback may be null; MediaPlayerTts checks for that before calling it.
	 */
	private String url;
	private TTSApi.SpeechDoneListener callback;

	TtsQueueItem(String url, TTSApi.SpeechDoneListener callback) {
		this.url = url;
		this.callback = callback;
	}
	String getUrl() {
		return url;
	}

	TTSApi.SpeechDoneListener getCallback() {
		return callback;
	}
}

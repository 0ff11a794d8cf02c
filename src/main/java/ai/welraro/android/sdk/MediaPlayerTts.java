package ai.welraro.android.sdk;

import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.util.AppConfig;
import ai.welraro.android.sdk.util.ValidationUtils;

import android.content.Context;
import android.media.MediaPlayer;
import android.webkit.URLUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * An implementation of {@link TTSApi} with MediaPlayer
 */
public class MediaPlayerTts implements TTSApi, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

	private MediaPlayer mediaPlayer;
	/**
	 * The head of the queue is the item currently being prepared or played. It is removed only in
	 * onCompletion.
	 */
	private Queue<TtsQueueItem> playQueue;
	private int audioLength;
	private int playedDuration;

	/**
	 * Plays the audio on media player
	 * @param item Item describing the audio to play
	 */
	private void playItem(TtsQueueItem item) {
		if (item == null) {
			return;
		}
		try {
			// reset() returns a reused player to the idle state, which setDataSource requires.
			mediaPlayer.reset();
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setDataSource(item.getUrl());
			// Playback does not start here; onPrepared starts it.
			mediaPlayer.prepareAsync(); // might take long! (for buffering, etc)
		} catch (IOException e) {
			playQueue.remove();
			playItem(playQueue.peek());
		}

	}

	@Override
	public void init(Context context, Callback<Boolean> initCallback) {
		playQueue = new LinkedList<>();
		// The player is kept across init calls, but the queue is replaced each time.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(this);
		}
        if (initCallback != null) {
            initCallback.success(true);
        }
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		sendPlaybackEvent(mp, true);
		if (!playQueue.isEmpty()) {
			// Removing the finished head exposes the next item, which is then played.
			TtsQueueItem currentPlayed = playQueue.remove();
			if (currentPlayed != null) {
				if (currentPlayed.getCallback() != null) {
					currentPlayed.getCallback().onSpeechDone();
				}

				if (!playQueue.isEmpty()) {
					playItem(playQueue.peek());
				}
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Prepared audio starts only if the queue was not cleared meanwhile, for example by
		// stopSpeaking.
		if (!playQueue.isEmpty()) {
			mp.start();
		}
	}

	@Override
	public void releaseResource() {
		// After this, mediaPlayer is null, so init must run again before any other call.
		if (mediaPlayer.isPlaying()) {
			sendPlaybackEvent(mediaPlayer, false);
			mediaPlayer.stop();
		}
		mediaPlayer.release();
		mediaPlayer = null;
		playQueue.clear();
	}

	@Override
	public void speak(String text, boolean flush) {
		speak(text, flush, null);
	}

	@Override
	public void stopSpeaking() {
		// Cleaning play queue
		if (mediaPlayer.isPlaying()) {
			sendPlaybackEvent(mediaPlayer, false);
			mediaPlayer.stop();
		}
		playQueue.clear();

	}

	@Override
	public void speak(String text, boolean flush, TTSApi.SpeechDoneListener speechDoneListener) {
		if (!ValidationUtils.notNullNonEmpty(text)){
			return;
		}
		// Building url from the text
		String url = buildSynthesizeUrl(text, AppConfig.getInstance().getBaseUrl());
		if (!URLUtil.isValidUrl(url)) {
			return;
		}

		// Stopping current playback if we need to flush
		if (flush) {
			mediaPlayer.stop();
			playQueue.clear();
		}

		// Adding new item to the queue
		playQueue.add(new TtsQueueItem(url, speechDoneListener));

		// Playing on media player
		if (!mediaPlayer.isPlaying() && playQueue.size() < 2) {
			playItem(playQueue.peek());
		}

	}

	private int toSeconds(int millis) {
		// Integer division truncates, so 2999 ms gives 2 seconds.
		return millis / 1000;
	}
	private void sendPlaybackEvent(MediaPlayer mp, boolean completed) {
		audioLength = toSeconds(mp.getDuration());
		playedDuration = toSeconds(mp.getCurrentPosition());
		Map<String, Object> map = new HashMap<>();
		map.put("audio_length", audioLength);
		map.put("audio_played_duration", playedDuration);
		map.put("tts_completed", completed ? "Yes" : "No");
		AnalyticsManager.sendEvent("TTS_Play", map);
	}
	/**
	 * Builds up the url for text argument the speak api
	 * @param text String to make the url from
	 * @param baseUrl Base url for server
	 * @return Complete url with encoded text
	 */
	public String buildSynthesizeUrl(String text, String baseUrl) {
		try {
			// Encodes the text as a query value, so "hi there" becomes "hi+there".
			text = URLEncoder.encode(text, "utf-8");
		} catch (UnsupportedEncodingException e) {
			AnalyticUtils.logException(e);
		}
		return baseUrl + "/integration/voice/synthesize?text=" + text;
	}
}

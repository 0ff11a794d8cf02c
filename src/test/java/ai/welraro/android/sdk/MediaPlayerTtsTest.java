/*
 * Checks that MediaPlayerTts keeps going past a failed item. The shadow media player is told that
 * the synthesis URL for "lost" throws an IOException and that the one for "hello there" is a
 * one-second clip. Both texts are queued, and the completion callback of the second must have run
 * after two seconds of simulated main-looper time.
 */
package ai.welraro.android.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

import ai.welraro.android.sdk.util.AppConfig;
import co.welraro.TestBackend;

/** The server-synthesised speech: an item whose audio can't be loaded is dropped and the next one plays. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTtsTest {

    @Test
    public void aFailedItemIsSkippedAndTheNextPlays() {
        // Runs first because the base URL read below must be the one the player will load from;
        // otherwise the registered data sources would not match.
        TestBackend.pointAppAtIt(RuntimeEnvironment.getApplication());
        MediaPlayerTts tts = new MediaPlayerTts();
        tts.init(RuntimeEnvironment.getApplication(), null);
        String base = AppConfig.getInstance().getBaseUrl();
        // Registered under the URL the class builds itself, so only this item fails to load.
        ShadowMediaPlayer.addException(DataSource.toDataSource(tts.buildSynthesizeUrl("lost", base)), new IOException("404"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tts.buildSynthesizeUrl("hello there", base)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // An array, so the lambda can set a value the test reads afterwards.
        boolean[] done = new boolean[1];
        tts.speak("lost", false);
        tts.speak("hello there", false, () -> done[0] = true);
        // Two seconds covers the one-second clip after the failed item is dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(done[0]);
    }
}

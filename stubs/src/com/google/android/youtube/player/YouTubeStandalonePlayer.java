// Stand-in for the YouTube Android Player API's standalone player
// (com.google.android.youtube.player.YouTubeStandalonePlayer): the API is not served by any
// registry. The intent names the video for a player app; where none is installed, no activity
// handles it (callers fall back to the watch page).
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class YouTubeStandalonePlayer {

    public static final String ACTION_PLAY = "com.google.android.youtube.player.action.PLAY_VIDEO";

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
                                           int timeMillis, boolean autoplay, boolean lightboxMode)
            throws PackageManager.NameNotFoundException {
        return new Intent(ACTION_PLAY)
                .putExtra("developer_key", developerKey)
                .putExtra("video_id", videoId)
                .putExtra("start_time_millis", timeMillis)
                .putExtra("autoplay", autoplay)
                .putExtra("lightbox_mode", lightboxMode);
    }
}

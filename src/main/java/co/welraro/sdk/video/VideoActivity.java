/*
 * Plays one video from a URL passed as an intent extra, full screen, with a MediaController and a
 * spinner shown while loading or buffering. onCreate builds the player through setUpVideoView and
 * schedules hideRunnable to hide the system bars. Whenever the bars come back, the visibility
 * listener reschedules the hide and shows the controller. onStop stops playback and drops the
 * VideoView reference, so onRestart looks the view up again and repeats setUpVideoView, which
 * starts playback from the beginning.
 */
package co.welraro.sdk.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import co.welraro.sdk.R;
import co.welraro.sdk.base.WelraroActivity;

public class VideoActivity extends WelraroActivity {
    /**
     * Milliseconds between the system bars appearing and hideRunnable hiding them again.
     */
    private static final int AUTO_HIDE_DELAY = 500;

    private static final String VIDEO_URL = "video_url";

    private View decorView;
    private String videoUrl;
    private VideoView videoView;
    private MediaController mediaController;
    private ProgressBar progressBar;

    /**
     * Build the launch intent with this so the URL is stored under the key that onCreate reads.
     */
    public static Intent getLaunchIntent(Context context, String videoUrl) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra(VIDEO_URL, videoUrl);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, this);
        
        decorView = getWindow().getDecorView();
        setContentView(R.layout.activity_video);

        videoUrl = getIntent().getStringExtra(VIDEO_URL);
        videoView = (VideoView) findViewById(R.id.videoview);
        progressBar = (ProgressBar) findViewById(R.id.progress_video_loading);
        // The spinner stays up until onPrepared or a buffering-end event hides it.
        progressBar.setVisibility(View.VISIBLE);

        setUpVideoView(videoUrl);
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Passes only when neither hide flag is set, meaning both the status and
                // navigation bars are showing again.
                if ((visibility & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN)) == 0) {
                    hideHandler.postDelayed(hideRunnable, AUTO_HIDE_DELAY);
                    mediaController.show();
                }
            }
        });

        // Hides the bars shortly after start, before any user interaction.
        hideHandler.postDelayed(hideRunnable, AUTO_HIDE_DELAY);
    }

    private void setUpVideoView(String videoUrl) {
        Uri video = Uri.parse(videoUrl);
        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(video);
        // The info listener that reports buffering events is attached only above API 16.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        progressBar.setVisibility(View.GONE);
                    }
                    // Returning false reports the event as not handled, which leaves any default
                    // handling in place.
                    return false;
                }
            });
        }
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Every prepare, including the one after onRestart, restarts playback from the
                // start.
                videoView.seekTo(0);
                videoView.start();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoView != null) {
            videoView.stopPlayback();
        }

        // The reference is cleared after stopping, so onRestart must look the view up again.
        videoView = null;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-fetched because onStop cleared the field; the spinner shows again until the new
        // prepare finishes.
        videoView = (VideoView) findViewById(R.id.videoview);
        progressBar.setVisibility(View.VISIBLE);
        setUpVideoView(videoUrl);
    }

    /**
     * Created on the thread that builds the activity, so hideRunnable runs on the UI thread.
     */
    private final Handler hideHandler = new Handler();

    private final Runnable hideRunnable = new Runnable() {
        @Override
        @SuppressLint("InlinedApi")
        public void run() {
            // Hides the status and navigation bars while laying content out as if they were
            // absent, so the video does not shift when they reappear.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    };
}

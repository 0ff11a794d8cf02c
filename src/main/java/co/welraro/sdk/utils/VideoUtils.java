package co.welraro.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import co.welraro.sdk.common.Functions;
import co.welraro.sdk.common.SDKValues;
import co.welraro.sdk.video.VideoActivity;

import com.google.android.youtube.player.YouTubeStandalonePlayer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoUtils {

    /**
     * Checks whether the corresponding url is a video from youtube or not.
     *
     * @param videoUrl The video Url
     * @return Whether it is a video from youtube or not
     */
    private static boolean isVideoFromYoutube(String videoUrl) {
        // A youtu.be match anywhere in the string counts, including inside a query or path.
        return videoUrl.startsWith("https://www.youtube.com") ||
                videoUrl.startsWith("http://www.youtube.com") ||
                videoUrl.contains("youtu.be");
    }

    /**
     * Extracts the video id from the Youtube video page url e.g. https://www.youtube.com/watch?v=VIDEO_ID
     * In this case, it extracts VIDEO_ID.
     *
     * @param videoUrl Url of the Youtube video
     * @return Youtube VideoID
     */
    public static String getYoutubeVideoID(String videoUrl) {
        String id = null;

        //video url can be in either of these 2 forms:
        //  https://www.youtube.com/watch?v=VIDEO_ID or
        //  https://youtu.be/VIDEO_ID
        if (videoUrl.startsWith("https://www.youtube.com") || videoUrl.startsWith("http://www.youtube.com")) {
            Uri uri = Uri.parse(videoUrl);
            try {
                // getQueryParameter throws on URIs that are not hierarchical, and that case
                // returns null. An ID whose length is not 11 falls through to the pattern search
                // below.
                id = uri.getQueryParameter("v");
                if (!TextUtils.isEmpty(id) && id.length() == 11) {
                    return id;
                }
            } catch (Exception ex) {
                return null;
            }
        }

        if (isVideoFromYoutube(videoUrl)) {
            String pattern = ".*?" +
                    "((?:[a-z][a-z]*[0-9]+[a-z0-9]*))";

            Pattern compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
            Matcher matcher = compiledPattern.matcher(videoUrl);

            if (matcher.find()) {
                id = matcher.group(1);
                if (!TextUtils.isEmpty(id) && id.length() == 11) {
                    return id;
                }
            }
        }
        return null;
    }

    /**
     * Determines whether the passed url is a video link or a normal url
     *
     * @param url the url to check
     * @return whether the url ends with a video file extension
     */
    public static boolean isVideoUrl(String url) {
        return (url.endsWith(".mp4") || url.endsWith(".3gp"));
    }

    /**
     * Builds the intent that opens the passed video or link.
     * <br>
     * For a youtube video, the youtube player api is used first.<br>
     * If the player api intent cannot be handled, or the sdk is not the Welraro app, the youtube
     * link is opened with an ACTION_VIEW intent.
     * <br>
     * An in-app video is opened in {@link VideoActivity}, anything else with an ACTION_VIEW intent.
     *
     * @param activity
     * @param videoAvailable if the type of the entry into the activity is a youtube video type.
     * @param inAppVideo     whether the uri is to be played in {@link VideoActivity}
     * @param uri            for the video details
     * @return the intent to launch, or null if no activity can handle it
     */
    public static Intent getVideoIntent(Activity activity, boolean videoAvailable, boolean inAppVideo, String uri) {

        Intent intentToLaunch = null;
        boolean youTubeAPI = false;

        if (videoAvailable) {
            try {
                // The player API is used only when the package name contains "co.welraro".
                // Otherwise, and when it throws, uri is treated as a video ID and opened as a
                // watch page.
                if (Functions.getPackageName().contains("co.welraro")) {
                    //If Welraro sdk
                    intentToLaunch = YouTubeStandalonePlayer.createVideoIntent(activity, SDKValues.YOUTUBE_KEY, uri, 0, true, false);
                    youTubeAPI = true;
                } else {
                    intentToLaunch = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.youtube.com/watch?v=" + uri));
                    youTubeAPI = false;
                }
            } catch (PackageManager.NameNotFoundException exception) {
                intentToLaunch = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.youtube.com/watch?v=" + uri));
            }
        } else {
            if (inAppVideo) {
                intentToLaunch = VideoActivity.getLaunchIntent(activity.getBaseContext(), uri);
            } else {
                intentToLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            }
        }

        // A player intent nothing can handle is swapped for the web watch URL before the final
        // check.
        if (youTubeAPI && !AndroidUtils.canHandleImplicitIntent(activity.getBaseContext(), intentToLaunch)) {
            intentToLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + uri));
        }

        // Callers must handle null, which means no installed activity can open the link.
        if (!AndroidUtils.canHandleImplicitIntent(activity.getBaseContext(), intentToLaunch)) {
            intentToLaunch = null;
        }

        return intentToLaunch;
    }

}

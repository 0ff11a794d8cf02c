/*
 * Shows a full-screen, incoming-call style screen for one stored reminder, even over the lock
 * screen. onCreate loads the reminder from the "_id" extra and builds a ReminderCallPresenter as
 * callController. With the start-call action it starts the call timer at once; otherwise it loops
 * intro animations on the answer, cut and options buttons and posts a no-answer timeout. Swipes on
 * those buttons go to the controller, which calls back through the CallView methods:
 * showCallEnded, for example, starts a one-second timer tick and plays the reminder audio through
 * MediaPlayer. Local broadcasts stop ringing or dismiss the call, and onDestroy releases the
 * player, clears the handlers and destroys the controller.
 */
package ai.welraro.android.sdk.extensions.reminder;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.LogUtils;
import ai.welraro.android.sdk.SdkBaseActivity;
import ai.welraro.android.sdk.extensions.R;
import ai.welraro.android.sdk.extensions.data.models.Reminder;
import ai.welraro.android.sdk.extensions.storage.ReminderDao;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.internal.WelraroUtils;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.sync.WelraroAsync;
import ai.welraro.android.sdk.util.ImageRequest;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * This class is the presenter's view, the options adapter's listener and the MediaPlayer prepared
 * and completion listener, so controller callbacks, snooze picks and playback events all land in
 * this one object.
 */
public class ReminderCallActivity extends SdkBaseActivity implements ReminderCallContract.CallView, OptionsAdapter.OptionListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    private ImageView speakerIcon;
    private ImageView muteIcon;
    private TextView displayText;
    private TextView callerNameView;
    private TextView reminderContentView;
    private TextView callTimerView;

    private View displayImageOverlay;
    private ImageView displayImageView;
    ImageButton answerCallButton;
    ImageButton cutCallButton;
    ImageButton callOptionsButton;
    private ImageButton hangupCallButton;
    private ImageButton closeOptionsButton;
    ImageView arrowUpView;

    /**
     * Set true in showCallEnded and false in showCallCompleted. It gates the timer tick,
     * volume-key handling, onNewIntent and the controller resume in onStart.
     */
    boolean callActive = false;
    ReminderCallContract callController;

    AnimatorSet answerAnimator;
    AnimatorSet cutAnimator;
    AnimatorSet arrowAnimator;
    AnimatorSet callOptionsAnimator;

    /**
     * Read once in onCreate, before the first layout pass. restoreButtons uses it as the
     * translationY target for the swiped button.
     */
    float answerButtonTop;

    TextView slideUpAnswerText;
    TextView slideUpCutText;
    TextView slideUpOptionsText;

    private SwipeToDismissTouchListener answerTouchListener;
    private SwipeToDismissTouchListener cutTouchListener;
    private SwipeToDismissTouchListener optionsTouchListener;

    private ProgressBar snoozeProgress;
    private RecyclerView optionsList;
    private Reminder reminder;

    private String audioPath;
    /**
     * Saved when playAudio replaces a playing player and applied in onPrepared, so a speaker
     * toggle resumes the audio where it was.
     */
    private int playbackPosition;
    private int reminderId;
    Handler timerHandler;
    Handler uiHandler;
    MediaPlayer mediaPlayer;

    /**
     * Set in onAttachedToWindow. hideControls and onStop only act once it is true.
     */
    private boolean isAttached;
    /**
     * Set in onStop after ringing has been silenced, so onStart no longer resumes the controller.
     */
    private boolean stoppedRinging;
    /**
     * Captured in onPause because onStop runs after focus is already lost and needs the earlier
     * value.
     */
    boolean hadWindowFocus;

    /**
     * Calls tickTimer and re-posts itself every 1000 ms while callActive is true and the
     * controller exists. showCallCompleted ends the loop by clearing the flag and removing pending
     * posts.
     */
    Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            if (!callActive) return;

            if (callController != null) {
                callController.tickTimer();
                timerHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Posted by onCreate only on the ringing path. It is removed in showCallStarted and in
     * onDestroy, so it fires only if neither runs first.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (callController != null) {
                callController.onNoAnswer();
            }
        }
    };

    /**
     * Forms an endless loop: the answer set starting also starts the cut and options sets, its end
     * starts the arrow set, and the arrow's end restarts the answer set. stopAnimations breaks the
     * loop by removing these listeners, and restoreButtons adds them back.
     */
    private void setupAnimatorListeners() {
        answerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                cutAnimator.start();
                callOptionsAnimator.start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                arrowAnimator.start();
            }
        });

        arrowAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                answerAnimator.start();
            }
        });
    }

    /**
     * Chains three moves. The arrow rises to -dp26 while fading out over 330 ms, drops to top+dp24
     * over 300 ms, then returns to -top while fading in over 400 ms, about 1030 ms in all. Offsets
     * use view.getTop() as it is when the set is built.
     */
    private AnimatorSet createArrowBounceSet(final ImageView view) {

        final int startUp = getResources().getDimensionPixelSize(R.dimen.dp26);
        final int endDown = getResources().getDimensionPixelSize(R.dimen.dp24);

        ObjectAnimator slideUpAnimator = ObjectAnimator.ofFloat(view, "translationY", -startUp);
        slideUpAnimator.setDuration(330);
        slideUpAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                view.animate().alpha(0) .setDuration(330);
            }
        });

        ObjectAnimator slideDownAnimator =  ObjectAnimator.ofFloat(view, "translationY", view.getTop() + endDown);
        slideDownAnimator.setDuration(300);

        ObjectAnimator resetTranslationAnimator =  ObjectAnimator.ofFloat(view, "translationY", -view.getTop());
        resetTranslationAnimator.setDuration(400);
        resetTranslationAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                view.animate().alpha(1) .setDuration(400);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        // These two calls chain the moves in the order slideUp, then slideDown, then reset,
        // because each play(...).after(...) links one pair.
        animatorSet.play(resetTranslationAnimator).after(slideDownAnimator);
        animatorSet.play(slideDownAnimator).after(slideUpAnimator);

        return animatorSet;
    }

    /**
     * The first duration applies to the upward move to -start, and the second to the return to
     * view.getTop(), with an optional bounce. For the answer button that is up 32dp in 270 ms,
     * then back in 400 ms with a bounce.
     */
    private AnimatorSet createTranslateSet(ImageView view, float start, long downDuration, long upDuration, boolean bounce) {
        ObjectAnimator slideUpAnimator = ObjectAnimator.ofFloat(view, "translationY", -start);
        slideUpAnimator.setDuration(downDuration);

        ObjectAnimator slideDownAnimator =  ObjectAnimator.ofFloat(view, "translationY", view.getTop());
        slideDownAnimator.setDuration(upDuration);
        if (bounce) {
            slideDownAnimator.setInterpolator(new BounceInterpolator());
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(slideDownAnimator).after(slideUpAnimator);

        return animatorSet;
    }

    /**
     * The argument is a stream type. A player that is still playing has its position saved and is
     * released. A new player is then built with matching attributes and a data source, and
     * prepareAsync hands off to onPrepared, which seeks and starts playback.
     */
    private void playAudio(int used) {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {

                playbackPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
            }

            mediaPlayer = new MediaPlayer();

            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes audioAttributes;
                // The voice-call stream gets voice-communication usage, which routes audio like a
                // phone call. setSpeakerOn passes STREAM_MUSIC, which gets media usage for the
                // loudspeaker.
                if (used == AudioManager.STREAM_VOICE_CALL) {
                    audioAttributes = new AudioAttributes.Builder()
                            .setLegacyStreamType(used)
                            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                            .build();
                } else {
                    audioAttributes = new AudioAttributes.Builder()
                            .setLegacyStreamType(used)
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build();
                }
                mediaPlayer.setAudioAttributes(audioAttributes);

            } else {
                mediaPlayer.setAudioStreamType(used);
            }

            // A null audioPath means prepareAudio found no stored file, so the bundled default
            // audio is used instead.
            if (audioPath != null ) {
                mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(audioPath));
            } else {
                setDefaultAudioSource();
            }

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    callController.setErrorState("error_in_audio_playback");
                    // Returning false means MediaPlayer also calls onCompletion after the error,
                    // so the call is marked audio-completed and ended as well.
                    return false;
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            callController.setErrorState("error_in_audio_playback");
            AnalyticUtils.logException(e);
        }
    }

    /**
     * When true, it shows the ringing layout: the three swipe buttons, with the options list and
     * close button hidden. When false, it shows the options layout and darkens the image overlay
     * from 0.63 to 0.82. The hangup button is hidden in both cases.
     */
    private void updateButtonVisibility(boolean rightVisibility) {
        hangupCallButton.setVisibility(View.GONE);
        answerCallButton.setVisibility(rightVisibility ? View.VISIBLE : View.GONE);
        cutCallButton.setVisibility(rightVisibility ? View.VISIBLE : View.GONE);
        callOptionsButton.setVisibility(rightVisibility ? View.VISIBLE : View.GONE);
        closeOptionsButton.setVisibility(rightVisibility ? View.GONE : View.VISIBLE);
        optionsList.setVisibility(rightVisibility ? View.GONE : View.VISIBLE);

        displayImageOverlay.setAlpha(rightVisibility ? 0.63f : 0.82f);

    }

    /**
     * Playback starts from 0 on the voice-call stream. This matches the speaker icon being set to
     * its off alpha in showCallEnded.
     */
    private void prepareAudio() {
        playbackPosition = 0;

        audioPath = ReminderDao.getInstance().getAudioFilePath(this, reminder.getId());
        // When the stored audio file is missing, audioPath is set to null so that playAudio falls
        // back to the default raw resource.
        if (!(new File(audioPath)).exists()) {
            LogUtils.logD("OfflineReminders", "Audio does not exist for this reminder. Playing default");
            audioPath = null;
        }

        playAudio(AudioManager.STREAM_VOICE_CALL);
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void setDefaultAudioSource() {
        // A raw resource lives inside the APK, so it is opened as a descriptor with an offset and
        // length rather than as a path.
        AssetFileDescriptor descriptor =  getResources().openRawResourceFd(R.raw.welraro_reminder_default_audio);
        try {
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                    descriptor.getLength());
            // The descriptor is closed only after setDataSource succeeds.
            descriptor.close();
        } catch (IOException e) {
            callController.setErrorState("error_in_default_audio_playback");
            LogUtils.logD("OfflineReminders", "Exception occurred while trying to set default audio as data source");
            AnalyticUtils.logException(e);
        }
    }

    private void findSlideViews() {
        arrowUpView = (ImageView) findViewById(R.id.arrow_up);
        slideUpAnswerText = (TextView) findViewById(R.id.tv_slide_up_answer);
        slideUpCutText = (TextView) findViewById(R.id.tv_slide_up_cut);
        slideUpOptionsText = (TextView) findViewById(R.id.tv_slide_up_options);
    }

    private void cancelNotification() {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // 101 is the same notification id that ReminderCallNotificationReceiver cancels.
        notificationManager.cancel(101);

    }
    /**
     * Builds all four animator sets, starts the loop from the answer set and then arms the swipe
     * listeners.
     */
    private void startIntroAnimations() {

        final int answerButtonEndTranslationY = getResources().getDimensionPixelSize(R.dimen.dp32);
        final int buttonOffset = getResources().getDimensionPixelSize(R.dimen.dp16);

        answerAnimator = createTranslateSet(answerCallButton, answerButtonEndTranslationY, 270, 400, true);
        cutAnimator = createTranslateSet(cutCallButton, buttonOffset, 100, 200, false);
        callOptionsAnimator = createTranslateSet(callOptionsButton, buttonOffset, 100, 200, false);

        arrowAnimator = createArrowBounceSet(arrowUpView);

        // The 200 ms delay makes the cut and options buttons hop after the answer button, which
        // starts them in its onAnimationStart.
        cutAnimator.setStartDelay(200);
        callOptionsAnimator.setStartDelay(200);

        setupAnimatorListeners();
        answerAnimator.start();

        createTouchListeners();
        attachTouchListeners();
    }

    /**
     * All three listeners share a 170dp dismiss threshold. On swipe start, each one stops the
     * animation loop, shows its hint text and detaches the other two buttons so only one swipe
     * runs at a time. Progress shrinks the other two buttons, and a cancel restores everything.
     */
    private void createTouchListeners() {
        int swipeThreshold =  getResources().getDimensionPixelSize(R.dimen.dp170);

        answerTouchListener = new SwipeToDismissTouchListener(swipeThreshold) {

            @Override
            public void onSwipeStart() {
                stopAnimations();
                slideUpAnswerText.setVisibility(View.VISIBLE);
                arrowUpView.setVisibility(View.GONE);
                cutCallButton.setOnTouchListener(null);
                callOptionsButton.setOnTouchListener(null);
            }

            @Override
            public void onSwipeProgress(float offset) {
                scaleViews(cutCallButton, callOptionsButton, offset);
            }

            @Override
            public void onSwipeCancel() {
                restoreButtons(answerCallButton, cutCallButton, callOptionsButton, slideUpAnswerText);
            }

            @Override
            public void onAlphaChanged(float alpha) {
                slideUpAnswerText.setAlpha(alpha);
            }

            @Override
            public void onSwipeDismissed() {
                // A completed answer swipe starts the call timer through the controller.
                callController.startTimer(getString(R.string.welraro_call_duration));
            }
        };

        cutTouchListener = new SwipeToDismissTouchListener(swipeThreshold) {

            @Override
            public void onSwipeStart() {
                stopAnimations();
                 slideUpCutText.setVisibility(View.VISIBLE);
                arrowUpView.setVisibility(View.GONE);
                answerCallButton.setOnTouchListener(null);
                callOptionsButton.setOnTouchListener(null);

            }

            @Override
            public void onSwipeProgress(float offset) {
                scaleViews(answerCallButton, callOptionsButton, offset);

            }

            @Override
            public void onSwipeCancel() {
                restoreButtons(cutCallButton, answerCallButton, callOptionsButton, slideUpCutText);
            }

            @Override
            public void onAlphaChanged(float alpha) {
                slideUpCutText.setAlpha(alpha);
            }

            @Override
            public void onSwipeDismissed() {
                // A completed cut swipe dismisses the call.
                callController.dismissCall();
            }
        };

        optionsTouchListener = new SwipeToDismissTouchListener(swipeThreshold) {

            @Override
            public void onSwipeStart() {
                stopAnimations();
                slideUpOptionsText.setVisibility(View.VISIBLE);
                arrowUpView.setVisibility(View.GONE);
                answerCallButton.setOnTouchListener(null);
                cutCallButton.setOnTouchListener(null);
            }

            @Override
            public void onSwipeProgress(float offset) {
                scaleViews(cutCallButton, answerCallButton, offset);
            }

            @Override
            public void onSwipeCancel() {
                restoreButtons(callOptionsButton, cutCallButton, answerCallButton, slideUpOptionsText);
            }

            @Override
            public void onAlphaChanged(float alpha) {
                slideUpOptionsText.setAlpha(alpha);
            }

            @Override
            public void onSwipeDismissed() {
                // A completed options swipe asks the controller for snooze options, which come
                // back through showOptions.
                callController.showSnoozeOptions();
            }
        };
    }

    private void attachTouchListeners()
    {
        // restoreButtons calls this again after a cancelled swipe, because onSwipeStart cleared
        // the touch listeners of the other buttons.
        answerCallButton.setOnTouchListener(answerTouchListener);
        cutCallButton.setOnTouchListener(cutTouchListener);
        callOptionsButton.setOnTouchListener(optionsTouchListener);
    }

    @Override
    public void showReminderCall() {
    }

    /**
     * @param time              : Minutes to snooze
     * @param offlineReminderId : Reminder id of reminder which is being snoozed
     */
    @Override
    public void snoozeReminder(final int time, final long offlineReminderId) {
        // The progress bar replaces the options list while the alarm is being rescheduled.
        snoozeProgress.setVisibility(View.VISIBLE);
        closeOptionsButton.setVisibility(View.GONE);
        optionsList.setVisibility(View.GONE);
        WelraroAsync.get(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The new alarm time is now plus the chosen minutes. For example, time 10 at 09:55
                // sets the alarm for 10:05.
                Calendar calendar = new GregorianCalendar();
                calendar.add(Calendar.MINUTE, time);
                ReminderScheduler.setReminderAlarm(ReminderCallActivity.this, calendar, ReminderDao.getInstance(), offlineReminderId, true);
                return true;
            }
        }, new AsyncListener<Boolean>() {
            @Override
            public void onResponse(Boolean aBoolean) {
                // After scheduling, it announces the snooze over a local broadcast, tells the
                // controller and shows a toast.
                LocalBroadcastManager.getInstance(ReminderCallActivity.this).sendBroadcast(new Intent("intent_action_set_call_snoozed"));
                callController.onSnoozed();
                Toast.makeText(ReminderCallActivity.this, R.string.welraro_call_snoozed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The swipe offset is applied directly as the scale factor to both of the other buttons.
     */
    void scaleViews(View firstView, View secondView, float scale) {
        firstView.setScaleX(scale);
        firstView.setScaleY(scale);
        firstView.invalidate();

        secondView.setScaleX(scale);
        secondView.setScaleY(scale);
        secondView.invalidate();
    }

    void restoreButtons(View animatedView, View firstView, View secondView, TextView slideText) {

        // Only the swiped button has its alpha and translation reset, since the swipe listener
        // moved and faded it. The other two buttons only need their scale restored.
        animatedView.animate().setDuration(50).scaleX(1.0f).scaleY(1.0f).alpha(1f).translationY(answerButtonTop).start();
        firstView.animate().setDuration(50).scaleX(1.0f).scaleY(1.0f).start();
        secondView.animate().setDuration(50).scaleX(1.0f).scaleY(1.0f).start();
        slideText.setVisibility(View.GONE);

        arrowUpView.setVisibility(View.VISIBLE);
        attachTouchListeners();
        // The listeners are re-added because stopAnimations removed them. The loop restarts 300 ms
        // later, after the 50 ms restore animations have finished.
        setupAnimatorListeners();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                answerAnimator.start();
            }
        }, 300);
    }

    @Override
    public void showImage(String imageUrl) {
        ImageRequest.Builder builder = new ImageRequest.Builder();
        // The image URL is passed as the request tag, and ImageLoader downloads the image into the
        // display view.
        builder.setTag(imageUrl);
        ImageRequest imageRequest = builder.build();
        ImageLoader.downloadInto(displayImageView, imageRequest);
    }

    @Override
    public void setHeader(String name, String content, String reminderContent) {
        callerNameView.setText(name);
        displayText.setText(content);
        reminderContentView.setText(reminderContent);
    }

    @Override
    public void showOptions(List<String> list, boolean startTimer) {
        // Switches to the options layout. The adapter reports picks back through onOptionSelected,
        // with this activity as its listener.
        updateButtonVisibility(false);

        OptionsAdapter adapter = new OptionsAdapter(list, startTimer, this);
        optionsList.setAdapter(adapter);
    }

    @Override
    public void setSpeakerOn(boolean on) {
        // Acts only while audio is playing. The player is rebuilt on the music stream for the
        // speaker or on the voice-call stream otherwise, and resumes from the saved position. Icon
        // alpha is 255 for on and 186 for off.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            Toast.makeText(this, "Speaker " + (on ? "ON" : "OFF"), Toast.LENGTH_SHORT).show();

            speakerIcon.setImageAlpha(on ? 255 : 186);
            playAudio(on ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
        }

    }

    @Override
    public void showCallStarted() {
        // Cancels the notification, removes the pending no-answer timeout and stops
        // ReminderCallService.
        cancelNotification();
        uiHandler.removeCallbacks(timeoutRunnable);
        stopService(new Intent(this, ReminderCallService.class));
    }

    @Override
    public void onOptionSelected(int snooze) {
        callController.snoozeAt(snooze);
    }

    @Override
    public void updateTimer(String callTime) {
        callTimerView.setText(callTime);
    }

    @Override
    public void setMicrophoneOn(boolean on) {
        muteIcon.setImageAlpha(on ? 255 : 186);
    }

    @Override
    public void showCallEnded() {

        // Resets the timer text and marks the call active. The first tick then runs at once, and
        // each later tick follows 1000 ms after the one before.
        callTimerView.setText(R.string.welraro_call_duration_start);
        callActive = true;
        timerTick.run();

        // Replaces the three swipe buttons with the hangup button and hides the arrow.
        arrowUpView.setVisibility(View.GONE);
        hangupCallButton.setVisibility(View.VISIBLE);
        answerCallButton.setVisibility(View.GONE);
        cutCallButton.setVisibility(View.GONE);
        callOptionsButton.setVisibility(View.GONE);

        speakerIcon.setImageAlpha(186);
        muteIcon.setImageAlpha(186);

        // Sets up and starts the reminder audio on the voice-call stream.
        prepareAudio();
    }

    @Override
    public void hideControls() {
        // Does nothing until the window is attached. On Lollipop and later, finishAndRemoveTask
        // also drops the task from recents; on Jelly Bean, finishAffinity is used; below that,
        // nothing happens.
        if (isAttached) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            } else if (AndroidUtils.isJellyBeanOrHigher()) {
                finishAffinity();
            }
        }
    }

    @Override
    public void onBackPressed() {
        //DO NOT DISMISS THE CALL ON BACK PRESSED
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!WelraroLib.isInitialized()) {
            // If the SDK cannot be initialised, super.onCreate must still run before finish,
            // because Android throws when an activity skips it.
            if (!WelraroUtils.initWelraroSDK(getApplication())) {
                super.onCreate(savedInstanceState);
                finish();
                return;
            }
        }
        super.onCreate(savedInstanceState);
        LogUtils.logD("OfflineReminders", "ReminderCallActivity - onCreate");
        setContentView(R.layout.welraro_activity_reminder_call);

        // Lets the screen show over the lock screen, wake the display, keep it on and dismiss the
        // keyguard, like an incoming call.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        );

        // -1 is the default for a missing "_id" extra, and there is nothing to show without a
        // reminder.
        reminderId = getIntent().getIntExtra("_id", -1);
        if (reminderId == -1) {
            finish();
            return;
        }

        speakerIcon = (ImageView) findViewById(R.id.speaker);
        muteIcon = (ImageView) findViewById(R.id.mute);

        // Both icons start at alpha 51, while the ringing layout is showing. showCallEnded raises
        // them to 186.
        speakerIcon.setImageAlpha(51);
        muteIcon.setImageAlpha(51);

        muteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callController.toggleMicrophone();
            }
        });

        speakerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callController.toggleSpeaker();

            }
        });

        displayText = (TextView) findViewById(R.id.display_text);
        callerNameView = (TextView) findViewById(R.id.caller);
        reminderContentView = (TextView) findViewById(R.id.reminder_content);
        callTimerView = (TextView) findViewById(R.id.call_timer);
        displayImageView = (ImageView) findViewById(R.id.display_image);
        displayImageOverlay = findViewById(R.id.display_image_overlay);

        optionsList = (RecyclerView) findViewById(R.id.options_list);
        snoozeProgress = (ProgressBar) findViewById(R.id.setting_snooze);
        snoozeProgress.setVisibility(View.GONE);

        answerCallButton = (ImageButton) findViewById(R.id.answer_call);
        answerButtonTop = answerCallButton.getTop();
        cutCallButton = (ImageButton) findViewById(R.id.cut_call);
        callOptionsButton = (ImageButton) findViewById(R.id.call_options);
        hangupCallButton = (ImageButton) findViewById(R.id.hangup_call);
        hangupCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callController.onCallCompleted();
            }
        });

        closeOptionsButton = (ImageButton) findViewById(R.id.close_options);
        closeOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callController.showCancelled();
            }
        });

        // The screen starts in the ringing layout.
        updateButtonVisibility(true);

        optionsList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        optionsList.setHasFixedSize(true);

        String appName = AndroidUtils.getAppName();

        String callerName = String.format(getString(R.string.welraro_caller_name), appName);
        reminder = ReminderDao.getInstance().getReminderById(reminderId);
        timerHandler = new Handler();
        uiHandler = new Handler();
        String cancelReminder = getString(R.string.welraro_calling_screen_cancel_reminder);
        String hangupLabel = getString(R.string.welraro_calling_screen_cancel_reminder_message);
        // The presenter receives the reminder, which may be null, along with the formatted caller
        // name and the two cancel strings.
        callController = new ReminderCallPresenter(this, reminder, callerName, cancelReminder, hangupLabel);

        findSlideViews();
        cancelNotification();

        String action = getIntent().getAction();

        // The start-call action comes from accepting the notification, so the ringing animations
        // are skipped and the timer starts directly.
        if (action != null && action.equalsIgnoreCase("intent_action_start_reminder_call")) {
            callController.startTimer(getString(R.string.welraro_call_duration));
        } else {
            startIntroAnimations();
            // A ringing call that nobody answers within the reminder's call timeout is missed.
            if (reminder != null) {
                // The timeout is in seconds, and multiplying by 1000L keeps the math in long: 45
                // becomes 45000 ms.
                uiHandler.postDelayed(timeoutRunnable, reminder.getCallTimeout() * 1000L);
            }
        }

        // The decline action in ReminderCallNotificationReceiver sends this kill broadcast. The
        // receiver is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("intent_filter_kill_reminder_call_activity"));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is missing when onCreate finished early
        if (WelraroLib.isInitialized() && callController != null) {
            // The player is released first, then showCallCompleted stops the tick. Both runnables
            // are removed before the controller is destroyed, so that no posted callback reaches a
            // null controller.
            releasePlayer();
            showCallCompleted();
            timerHandler.removeCallbacks(timerTick);
            uiHandler.removeCallbacks(timeoutRunnable);
            uiHandler = null;
            callController.destroy();
            callController = null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While ringing, the volume keys silence the ringing through a local broadcast and are
        // consumed. During a call they behave normally.
        if (!callActive && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("intent_action_stop_ringing"));

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String action = intent.getAction();
        // An accept action delivered to an already running screen starts the timer only if no call
        // is active yet.
        if (!callActive && action != null && action.equalsIgnoreCase("intent_action_start_reminder_call")) {
            callController.startTimer(getString(R.string.welraro_call_duration));

        }
    }

    @Override
    protected void onPause() {
        hadWindowFocus = hasWindowFocus();
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes the controller only while still ringing, that is, when ringing was not silenced
        // and no call is active.
        if (!stoppedRinging && !callActive) {
            callController.resume();
        }
     }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving a screen that was attached and focused when paused silences the ringing. It also
        // sets stoppedRinging, so that onStart does not resume.
        if (isAttached && hadWindowFocus) {
            stoppedRinging = true;
            LocalBroadcastManager.getInstance(ReminderCallActivity.this).sendBroadcast(new Intent("intent_action_stop_ringing"));
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
    }

    @Override
    public void showCallCompleted() {
        // Clearing the flag stops timerTick at its next run, and removeCallbacks drops any tick
        // already posted.
        callActive = false;
        timerHandler.removeCallbacks(timerTick);
    }

    @Override
    public void showError(String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancelSelected() {
        callController.sendReminderMessage();
    }

    @Override
    public void finishCall() {
        // Returns from the options layout to the ringing layout and restores the options button,
        // which was the one swiped.
        updateButtonVisibility(true);
        restoreButtons(callOptionsButton, answerCallButton, cutCallButton, slideUpOptionsText);
    }

    void stopAnimations() {
        // Listeners are removed before cancel. Cancel fires onAnimationEnd, which would otherwise
        // restart the loop straight away.
        answerAnimator.removeAllListeners();
        arrowAnimator.removeAllListeners();
        answerAnimator.cancel();
        arrowAnimator.cancel();
        cutAnimator.cancel();
        callOptionsAnimator.cancel();

    }

    /**
     * Any broadcast on the kill filter dismisses the call through the controller.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            callController.dismissCall();
        }
    };

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Reached when the audio ends, or after a playback error because onError returns false.
        // The audio is marked completed before the call is completed.
        callController.markAudioCompleted();
        callController.onCallCompleted();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // playbackPosition is 0 on the first prepare and the saved position after a speaker
        // toggle.
        mediaPlayer.seekTo(playbackPosition);
        mediaPlayer.start();
    }
}

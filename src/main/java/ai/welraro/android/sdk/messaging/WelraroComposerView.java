/*
 * Custom RelativeLayout that runs a chat composer bar: a text field, a send button and a task box,
 * plus voice controls when voice is enabled and speech recognition is available. Those voice
 * controls are a floating mic, an inline mic, a keyboard toggle and a speech level animation.
 * onFinishInflate must run first, because it binds every child view by id and takes the host
 * Context as the ComposerCallback that receives every user action. Typing refreshes the send
 * button through the text watcher. Package-private methods let the host show or hide the speech
 * view, clear text, toggle the cursor and feed voice levels.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.StringRes;
import ai.welraro.android.sdk.data.local.models.Business;
import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.internal.UIUtils;
import ai.welraro.android.sdk.util.KeyboardUtils;
import ai.welraro.android.sdk.util.SimpleTextWatcher;
import ai.welraro.android.sdk.widget.speech.SpeechProgressView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.speech.SpeechRecognizer;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;
import java.util.Map;

public class WelraroComposerView extends RelativeLayout {
    /**
     * Child views stay null until onFinishInflate binds them, so the other methods cannot be used
     * before inflation finishes.
     */
    private ImageView sendButton;
    private ImageView keyboardButton;
    private FloatingActionButton micButton;
    private EditText messageInput;
    private RelativeLayout taskBoxLayout;
    private ImageView composerMicButton;
    private ImageView arrowView;

    private SpeechProgressView speechProgressView;
    /**
     * Set by showSpeechView and cleared by hideSpeechView, so a repeated call to either one does
     * nothing.
     */
    private boolean isSpeaking;
    /**
     * Read once at inflate; it chooses between swapping send and mic visibility and just enabling
     * or disabling send.
     */
    private boolean voiceEnabled;
    /**
     * Stamped when either mic starts recognition and used to work out Mic_Active_Time.
     */
    private long micStartTime;
    /**
     * Shared by the floating mic and the keyboard toggle, so a keyboard tap within 1000 ms of a
     * mic tap is also ignored.
     */
    private long lastMicClickTime;

    private ComposerCallback callback;

    /**
     * Runs on every edit, so the send button keeps tracking whether the trimmed text is empty.
     */
    private TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSendButtonState();
        }
    };

    public WelraroComposerView(Context context) {
        super(context);
    }

    public WelraroComposerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WelraroComposerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * true turns the arrow from 0 to 180 degrees while speeding up; false turns it back while
     * slowing down.
     */
    public void toggleArrow(boolean show) {
        if (!show) {
            animateArrow(180, 0, new DecelerateInterpolator());
        } else {
            animateArrow(0, 180, new AccelerateInterpolator());
        }
    }

    /**
     * Rotates about the arrow's centre (0.5, 0.5 of its own size) for 200 ms; setFillAfter keeps
     * the final angle, without which the arrow would snap back.
     */
    private void animateArrow(float fromRotation, float toRotation, Interpolator interpolator) {
        RotateAnimation rotate = new RotateAnimation(
                fromRotation,
                toRotation,
                RotateAnimation.RELATIVE_TO_SELF,
                0.5f,
                RotateAnimation.RELATIVE_TO_SELF,
                0.5f
        );
        rotate.setInterpolator(interpolator);
        rotate.setRepeatCount(0);
        rotate.setDuration(200);
        rotate.setFillAfter(true);
        arrowView.startAnimation(rotate);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        voiceEnabled = WelraroSingleton.INSTANCE.isVoiceEnabled();

        // Throws ClassCastException unless the hosting Context implements ComposerCallback.
        callback = (ComposerCallback) getContext();

        messageInput = (EditText) findViewById(IdRes.messageEditText);
        taskBoxLayout = (RelativeLayout) findViewById(IdRes.taskBox);
        sendButton = (ImageView) findViewById(IdRes.sendMessage);
        micButton = (FloatingActionButton) findViewById(IdRes.mic);
        speechProgressView = (SpeechProgressView) findViewById(IdRes.speechAnimationView);
        composerMicButton = (ImageView) findViewById(IdRes.composerMic);
        keyboardButton = (ImageView) findViewById(IdRes.keyboard);
        arrowView = (ImageView) findViewById(IdRes.arrow);

        messageInput.addTextChangedListener(textWatcher);

        messageInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Brings back a cursor hidden by setComposerCursorState(false) when the field is
                // tapped, on versions where AndroidUtils reports Jelly Bean or higher.
                if (AndroidUtils.isJellyBeanOrHigher() && !messageInput.isCursorVisible()) {
                    messageInput.setCursorVisible(true);
                }
                UIUtils.showKeyboard(messageInput);
            }
        });

        // Voice listeners are wired only when both the setting and the platform recognizer allow
        // it; otherwise the text field and send button stay shown and the mic and keyboard toggle
        // are hidden.
        if (voiceEnabled && SpeechRecognizer.isRecognitionAvailable(getContext())) {
            micButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignore taps within a second of the previous one
                    if (System.currentTimeMillis() - lastMicClickTime < 1000) {
                        return;
                    }

                    lastMicClickTime = System.currentTimeMillis();
                    callback.startSpeechRecognition();
                    micStartTime = System.currentTimeMillis();
                }
            });

            // Switches to voice mode. It swaps the inline mic for the keyboard toggle and makes
            // the text field INVISIBLE, which keeps its layout space.
            composerMicButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();

                    micButton.show();

                    callback.startSpeechRecognition();
                    keyboardButton.setVisibility(View.VISIBLE);
                    composerMicButton.setVisibility(View.GONE);
                    messageInput.setVisibility(View.INVISIBLE);
                    micStartTime = System.currentTimeMillis();
                }
            });

            keyboardButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (System.currentTimeMillis() - lastMicClickTime < 1000) {
                        return;
                    }

                    lastMicClickTime = System.currentTimeMillis();

                    // Switches back to text mode. keyboardButton is set GONE before
                    // setSendButtonState(false), so the voice branch there runs, showing the
                    // inline mic and hiding send.
                    messageInput.setVisibility(View.VISIBLE);
                    view.setVisibility(View.GONE);

                    micButton.hide();
                    callback.stopTTS();
                    setSendButtonState(false);
                    UIUtils.showKeyboard(messageInput);

                    Business business = WelraroSingleton.INSTANCE.getCurrentBusinessInMessaging();
                    Map<String, Object> map = new HashMap<>();
                    map.put("Channel_Name", business.getViaName());
                    map.put("Business_Name", business.getName());
                    AnalyticsManager.sendEvent("Keyboard_Button_Tapped", map);
                }
            });

            speechProgressView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.speechSessionCancelled();
                }
            });
        } else {
            micButton.setVisibility(GONE);
            sendButton.setVisibility(View.VISIBLE);
            keyboardButton.setVisibility(View.GONE);
            messageInput.setVisibility(View.VISIBLE);
        }

        // The hint shows only while the field has focus; gaining focus also opens the keyboard and
        // shows the cursor.
        messageInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    messageInput.setHint(getContext().getString(StringRes.message_hint));
                    UIUtils.showKeyboard(messageInput);

                    setComposerCursorState(true);
                } else {
                    messageInput.setHint("");
                }
            }
        });

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.sendMessage();
            }
        });

        taskBoxLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onTaskBoxClicked();
            }
        });

        // Sets the initial send state from whatever text the field holds after inflation.
        updateSendButtonState();
    }

    String getMessage() {
        // Trimmed, so "  " gives an empty string and counts as no message.
        return messageInput.getText().toString().trim();
    }

    void updateSendButtonState() {
        int length = getMessage().length();
        setSendButtonState(length > 0);
    }

    void clearMessage() {
        // setText fires the text watcher, so the send button state follows the cleared text.
        messageInput.setText(null);
    }

    void setComposerCursorState(boolean visibility) {
        messageInput.setCursorVisible(visibility);
    }

    void setSendButtonState(boolean isVisible) {
        // With voice on, send and mic are swapped only while the keyboard toggle is not VISIBLE,
        // which is text mode; in voice mode they are left alone.
        if (voiceEnabled) {
            if (keyboardButton.getVisibility() != View.VISIBLE) {
                sendButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                composerMicButton.setVisibility(isVisible ? View.GONE : View.VISIBLE);
            }
        } else {
            sendButton.setEnabled(isVisible);
        }

    }


    void setTaskBoxButtonState(boolean isEnabled) {
        taskBoxLayout.setEnabled(isEnabled);
    }

    private void sendMicTappedEvent() {
        // Elapsed time converted to seconds, for example 2500 ms gives 2.5.
        float time = (float) (System.currentTimeMillis() - micStartTime) / 1000;

        Business business = WelraroSingleton.INSTANCE.getCurrentBusinessInMessaging();
        Map<String, Object> map = new HashMap<>();
        map.put("Channel_Name", business.getViaName());
        map.put("Business_Name", business.getName());
        map.put("Mic_Active_Time", time);

        AnalyticsManager.sendEvent("Mic_Button_Tapped", map);
    }

    /**
     * true for both INVISIBLE, as in voice mode, and GONE.
     */
    boolean isMessageInputHidden() {
        return messageInput.getVisibility() != View.VISIBLE;
    }

    void showSpeechView() {
        if (!isSpeaking) {
            isSpeaking = true;
            speechProgressView.setVisibility(View.VISIBLE);
            // setListener(null) drops the fade-out listener that hideSpeechView sets on this same
            // animator, so it does not hide the view at the end of this fade-in.
            speechProgressView.animate().alpha(1f).setDuration(200).setListener(null);
            speechProgressView.start();
            micButton.hide();
        }
    }

    void hideSpeechView(boolean sendAnalytics) {
        if (isSpeaking) {
            isSpeaking = false;
            keyboardButton.setVisibility(View.VISIBLE);

            if (sendAnalytics) {
                sendMicTappedEvent();
            }

            // The view is set GONE only when the 200 ms fade ends, so it stays visible while it
            // fades.
            speechProgressView.animate().alpha(0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    speechProgressView.setVisibility(View.GONE);
                }
            });
            speechProgressView.stop();
            micButton.show();
        }
    }

    void hideKeyboard() {
        KeyboardUtils.hideKeyboard(messageInput);
    }

    void setSpeechVolume(float volume) {
        speechProgressView.setLevel(volume);
    }

    /**
     * Implemented by the Context that hosts this view and receives every forwarded action.
     */
    interface ComposerCallback {
        void onTaskBoxClicked();

        void sendMessage();

        void startSpeechRecognition();

        void speechSessionCancelled();

        void stopTTS();
    }

}

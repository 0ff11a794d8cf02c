/*
 * Shows speed-test results for a chat message: ping, download and upload values, a progress bar,
 * and a flipper whose child 0 holds the results and child 1 an error. The body is a set of "key:
 * value" lines, parsed when setMessage(Chat) is called and when a matching result arrives through
 * the listener that setCallback registers.
 */
package ai.welraro.android.sdk.widget;

import ai.welraro.android.sdk.ExternalCommsListener;
import ai.welraro.android.sdk.ExternalCommsListenerUtils;
import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.data.local.models.Chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import androidx.constraintlayout.widget.ConstraintLayout;

public class WelraroSpeedTestView extends ConstraintLayout {

    private long chatId;

    private WelraroTextView pingValueView;

    private WelraroTextView downloadValueView;

    private WelraroTextView uploadValueView;

    private ProgressBar progressBar;

    private ViewFlipper flipper;

    private ExternalCommsListener callback;

    private Chat chat;

    public WelraroSpeedTestView(Context context) {
        super(context);
    }

    public ExternalCommsListener getCallback() {
        return callback;
    }

    public long getChatId() {
        return chatId;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.pingValueView = findViewById(IdRes.tv_ping_value);
        this.downloadValueView = findViewById(IdRes.tv_download_value);
        this.uploadValueView = findViewById(IdRes.tv_upload_value);
        this.progressBar = findViewById(IdRes.pb_testprogress);
        this.flipper = findViewById(IdRes.vf_speed_test_flipper);
    }

    /**
     * A non-null callback is stored and registered as given. With null, an internal listener is
     * registered instead; it applies results whose rowId matches the bound chat and unregisters
     * itself once a matching result is finished. setMessage(Chat) must run before results arrive,
     * since the listener reads chat. The callback field holds that listener only after its first
     * result.
     */
    public void setCallback(ExternalCommsListener callback) {
        if(callback != null) {
            this.callback = callback;
            ExternalCommsListenerUtils.addListener(callback);
        }
        else {
            ExternalCommsListenerUtils.addListener(new ExternalCommsListener() {
                @Override
                public void onResult(String message, boolean isFinished, long rowId, int messageViewType) {
                    WelraroSpeedTestView.this.callback = this;
                    if(WelraroSpeedTestView.this.chat.getChatModel().getRowId() == rowId) {
                        setMessage(message);
                        if(isFinished) ExternalCommsListenerUtils.removeCommsListener(this);
                    }
                }
            });
        }
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public void setMessage(Chat chat) {
        this.chat = chat;
        setMessage(chat.getChatModel().getBody());
    }

    public WelraroSpeedTestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WelraroSpeedTestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each line is split on colons; the first segment is the key and the second, trimmed, is the
     * value. A key containing ERROR shows the error child and stops parsing, and any other line
     * switches back to the results child. Keys other than the four below are ignored.
     */
    private void setMessage(String body) {
        String lines[] = body.split("\n");
        for (String line:lines) {
            String keyValue[] = line.split(":");
            String key = keyValue[0];
            String value = keyValue[1].trim();
            if(key.contains("ERROR")) {
                this.flipper.setDisplayedChild(1);
                return;
            } else {
                this.flipper.setDisplayedChild(0);
            }
            switch (key) {
                case "ping":
                    this.pingValueView.setText(value);
                    break;
                case "download":
                    this.downloadValueView.setText(value);
                    break;
                case "upload":
                    this.uploadValueView.setText(value);
                    break;
                case "progress":
                    // The value is a fraction scaled by 100 and truncated, so "progress: 0.75"
                    // sets the bar to 75.
                    float realProgressValue = Float.valueOf(value);
                    int convertedProgress = (int) (realProgressValue*100);
                    progressBar.setProgress(convertedProgress);
                    break;
            }
        }
    }
}

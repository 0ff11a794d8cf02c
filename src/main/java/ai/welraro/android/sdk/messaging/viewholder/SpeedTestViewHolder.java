package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.ExternalCommsListener;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.local.models.Chat;
import ai.welraro.android.sdk.widget.WelraroSpeedTestView;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Thin holder; the chat and the listener are both stored on the WelraroSpeedTestView, and
 * getListener returns whatever callback that view holds.
 */
public class SpeedTestViewHolder extends RecyclerView.ViewHolder {
    protected WelraroSpeedTestView speedTestView;

    public SpeedTestViewHolder(View itemView) {
        super(itemView);
        speedTestView = (WelraroSpeedTestView) itemView.findViewById(R.id.welraro_speed_test_view);
    }

    public void bind(final Chat chat) {
        speedTestView.setMessage(chat);
    }

    public void setListener(ExternalCommsListener listener) {
        speedTestView.setCallback(listener);
    }

    public ExternalCommsListener getListener() {
        return speedTestView.getCallback();
    }
}

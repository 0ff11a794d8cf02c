package ai.welraro.android.sdk.extensions.inbox;

import android.view.View;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Base for every inbox row holder. It keeps the action listener so subclasses can report clicks
 * and deletions.
 */
public class BaseInboxViewHolder extends RecyclerView.ViewHolder {

    @Retention(RetentionPolicy.SOURCE)
    @Keep
    @interface ViewType{}

    protected InboxAdapter.ItemActionListener listener;

    protected BaseInboxViewHolder(View itemView, InboxAdapter.ItemActionListener listener) {
        super(itemView);
        this.listener = listener;
    }
}

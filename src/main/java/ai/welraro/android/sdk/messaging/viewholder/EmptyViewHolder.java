/*
 * Fills a row that shows nothing.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.data.local.models.Chat;

import android.view.View;

public class EmptyViewHolder extends MessageBubbleViewHolder {

    public EmptyViewHolder(View view) {
        super(view);
    }

    /**
     * Does not call super, so the base bubble binding is skipped.
     */
    @Override
    public void bind(Chat chatModel) {
        // nothing here
    }
}

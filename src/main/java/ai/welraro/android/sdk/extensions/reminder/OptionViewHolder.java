/*
 * Holds one option row whose item view is itself an EmojiTextView. bind sets the row's text and
 * sends a click either to the listener's cancel callback or to its option callback with the row
 * position.
 */
package ai.welraro.android.sdk.extensions.reminder;

import ai.welraro.android.sdk.widget.EmojiTextView;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class OptionViewHolder extends RecyclerView.ViewHolder {

    private EmojiTextView textView;
    OptionsAdapter.OptionListener listener;

    OptionViewHolder(View itemView, OptionsAdapter.OptionListener listener) {
        super(itemView);
        textView = (EmojiTextView) itemView;
        this.listener = listener;
    }

    /**
     * The click listener is replaced on each bind, so a recycled holder reports only the position
     * and cancel flag of its latest bind.
     */
    void bind(String option, final int position, final boolean isCancelOption) {
        textView.setText(option);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCancelOption) {
                    listener.onCancelSelected();
                } else {
                    listener.onOptionSelected(position);
                }
            }
        });
    }
}

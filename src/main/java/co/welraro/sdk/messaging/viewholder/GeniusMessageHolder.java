/*
 * Binds a chat message into a card that shows a fixed sender label, the message's readable text
 * and a formatted timestamp, and opens a dialog built from the dialog_genius layout when the info
 * button or the card is tapped. The constructor looks up every view once and keeps the item view's
 * context. setMessage then fills those views on each bind. Both tap paths build the same dialog,
 * with a single button that dismisses it.
 */
package co.welraro.sdk.messaging.viewholder;

import android.content.Context;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import co.welraro.sdk.R;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.utils.DatetimeUtils;

import in.raveesh.customtype.TextView;

public class GeniusMessageHolder extends MessageHolder {
	private Context mContext;
	private TextView expertView;
	private TextView textView;
    private CardView cardView;
    private ImageButton infoIcon;
    private TextView timestamp;

	public GeniusMessageHolder(View v) {
		super(v);
        // Kept so the click listeners can inflate the dialog layout and build the AlertDialog long
        // after the constructor has returned.
        mContext = v.getContext();
		expertView = (TextView) v.findViewById(R.id.textViewAgent);
        textView = (TextView) v.findViewById(R.id.textViewMessage);
        cardView = (CardView) v.findViewById(R.id.card);
        infoIcon = (ImageButton) v.findViewById(R.id.genius_info);
        timestamp = (TextView) v.findViewById(R.id.textViewTimestamp);
	}

    @Override
	public void setMessage(Chat chat) {
        // When the readable text is empty, no view is touched, so the views keep whatever an
        // earlier bind put in them. A null READABLE_TEXT throws NullPointerException here.
        if (!chat.READABLE_TEXT.equals("")) {
            timestamp.setText(DatetimeUtils.getTimestampText(chat.getTimeStamp()));
            expertView.setText("Genius");
            textView.setText(chat.READABLE_TEXT);
            infoIcon.setVisibility(View.VISIBLE);
            // Listeners are set again on every bind and replace the ones from the previous
            // message. Each tap builds and shows a new dialog.
            infoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Inflated with a null root because the dialog, not a view in this row,
                    // becomes the parent once setView attaches it.
                    View animationView = LayoutInflater.from(mContext).inflate(R.layout.dialog_genius, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setView(animationView).setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            });
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View animationView = LayoutInflater.from(mContext).inflate(R.layout.dialog_genius, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setView(animationView).setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            });
        }
	}
}

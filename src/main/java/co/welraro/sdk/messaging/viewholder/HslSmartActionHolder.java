/*
 * Binds a smart-action chat message into a business bubble. It sets the agent and timestamp,
 * fetches the message's model from WelraroSingleton for the body text, and rebuilds a vertical
 * list of action rows. A single action gets a row with an icon chosen by its URI. Several actions
 * get divided rows, with the default one in bold. Every row, and the card when a default exists,
 * stores an index into the actionables field and routes taps to this holder's onClick. onClick
 * looks the action up by that index and passes it to the presenter and to analytics. The field and
 * the tags must therefore come from the same bind.
 */
package co.welraro.sdk.messaging.viewholder;

import android.graphics.Typeface;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.welraro.sdk.WelraroSingleton;
import co.welraro.sdk.R;
import co.welraro.sdk.database.Chat;
import co.welraro.sdk.messaging.MessagingPresenter;
import co.welraro.sdk.model.Actionable;
import co.welraro.sdk.model.BaseSmartActionModel;
import co.welraro.sdk.model.BusinessBasedPayload;
import co.welraro.sdk.model.PackageBasedPayload;
import co.welraro.sdk.utils.AnalyticsUtils;
import co.welraro.sdk.utils.DatetimeUtils;
import co.welraro.sdk.utils.HslUtils;
import co.welraro.sdk.utils.StringUtils;

import java.util.List;

public class HslSmartActionHolder extends BusinessMessageHolder implements View.OnClickListener {
    private final LinearLayout containerLayout;
    /**
     * Replaced on each bind. onClick indexes into it with the tag of the tapped view.
     */
    private List<Actionable> actionables;

    private MessagingPresenter messagingPresenter;


    public HslSmartActionHolder(View v, MessagingPresenter presenter) {
        super(v);
        this.messagingPresenter = presenter;
        // Created in code and added to the bubble only once, in the constructor. Each bind empties
        // it and refills it.
        containerLayout = new LinearLayout(getContext());
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        bubble.addView(containerLayout);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setMessage(Chat message) {
        this.setChatAgent(message);
        String timestampText = DatetimeUtils.getTimestampText(message.getTimeStamp());
        if (!TextUtils.isEmpty(timestampText)) {
            timestamp.setText(timestampText);
            timestamp.setVisibility(View.VISIBLE);
        } else {
            timestamp.setVisibility(View.GONE);
        }

        // When the singleton returns null, nothing below runs, so the body, the action rows and
        // the card listener keep what the previous bind set.
        BaseSmartActionModel hslModel = WelraroSingleton.INSTANCE.storeHslModelForChatAndGetBack(message);
        if (hslModel != null) {
            String bodyText = hslModel.getText();
            if (!TextUtils.isEmpty(bodyText)) {
                body.setText(StringUtils.fromHtml(bodyText));
                body.setVisibility(View.VISIBLE);
            } else {
                body.setVisibility(View.GONE);
            }
            actionables = HslUtils.getSmartActionItems(hslModel);
            // Cleared before rebuilding. Otherwise rows from earlier binds of this reused holder
            // would pile up.
            containerLayout.removeAllViews();
            if (actionables == null || actionables.size() == 0) {
                containerLayout.setVisibility(View.GONE);
                // The card's tag is not cleared here or when there is no default, but with its
                // listener removed an old tag is never read.
                card.setOnClickListener(null);
            } else {
                containerLayout.setVisibility(View.VISIBLE);
                int size = actionables.size();
                // Only the first default is stored on the card. For example, with [A, B(default),
                // C(default)] the card's tag is 1, and tapping the card acts on B.
                boolean hasDefault = false;
                View ctaBaseView;
                TextView ctaTextView;
                for (int i = 0; i < size; i++) {
                    Actionable actionable = actionables.get(i);

                    if (!hasDefault && actionable.isDefault()) {
                        hasDefault = true;
                        card.setTag(i);
                    }
                    // The icon layout is used only when there is exactly one action. Every other
                    // count uses the divided-row layout.
                    if (size == 1) {
                        ctaBaseView = LayoutInflater.from(getContext()).inflate(R.layout.smart_action_with_text, containerLayout, false);
                        ctaTextView = (TextView) ctaBaseView.findViewById(R.id.smartActionText);
                        ImageView ctaImageView = (ImageView) ctaBaseView.findViewById(R.id.smartActionImage);
                        containerLayout.addView(ctaBaseView);
                        // Each row is freshly inflated, so when the URI is null the image keeps
                        // the layout's default visibility.
                        if (actionable.getUri() != null) {
                            ctaImageView.setVisibility(View.VISIBLE);
                            switch (actionable.getUri()) {
                                case SHOWTIME_DETAIL:
                                    ctaImageView.setImageResource(R.drawable.ic_movie_filter);
                                    break;
                                case GALLERY_PICKER:
                                    ctaImageView.setImageResource(R.drawable.ic_camera_alt);
                                    break;
                                case SEND_LOCATION:
                                    ctaImageView.setImageResource(R.drawable.ic_location_on);
                                    break;
                                case LAUNCH_CHANNEL:
                                    // The payload is cast to the type each URI is assumed to
                                    // carry. A payload of any other type throws
                                    // ClassCastException.
                                    BusinessBasedPayload viaPayload = (BusinessBasedPayload) actionable.getPayload();
                                    ctaImageView.setImageResource(message.getBusiness().getBusinessIconResource(viaPayload.getViaName()));
                                    break;
                                case SELF_SERVE_RECHARGE:
                                    ctaImageView.setImageResource(message.getBusiness().getBusinessIconResource("rechargechannel"));
                                    break;
                                case APP_AUTHENTICATE:
                                    String packageName = ((PackageBasedPayload) actionable.getPayload()).getPackageName();
                                    // Only package names containing this fixed substring get an
                                    // icon. Other packages leave the visible image view without a
                                    // set image.
                                    if (packageName.contains("uber")) {
                                        ctaImageView.setImageResource(R.drawable.emo_cab_mono);
                                    }
                                    break;
                                case LINK:
                                    ctaImageView.setImageResource(R.drawable.ic_contact_web);
                                    break;
                                case CALL:
                                    ctaImageView.setImageResource(R.drawable.ic_action_call);
                                    break;
                                default:
                                    ctaImageView.setImageResource(R.drawable.ic_star_white_vector);
                                    break;
                            }
                        }
                        ctaTextView.setText(actionable.getActionableText());
                        ctaBaseView.setTag(i);
                        ctaBaseView.setOnClickListener(this);
                    } else {
                        ctaBaseView = LayoutInflater.from(getContext())
                                .inflate(R.layout.smart_action_with_multiple_cta, null);
                        ctaTextView = (TextView) ctaBaseView.findViewById(R.id.smartActionText);
                        containerLayout.addView(ctaBaseView);
                        // Multi-action rows get a white background, primary-color text and a
                        // visible divider between them.
                        ctaBaseView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));

                        ctaTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_primary));
                        ctaBaseView.findViewById(R.id.smartActionDivider).setVisibility(View.VISIBLE);
                        // Both typefaces are set explicitly so the default action stands out and
                        // the others stay plain.
                        if (actionable.isDefault()) {
                            ctaTextView.setTypeface(null, Typeface.BOLD);
                        } else {
                            ctaTextView.setTypeface(null, Typeface.NORMAL);
                        }

                        ctaTextView.setText(actionable.getActionableText());
                        ctaBaseView.setTag(i);
                        ctaBaseView.setOnClickListener(this);
                    }
                }
                if (hasDefault) {
                    card.setOnClickListener(this);
                } else {
                    card.setOnClickListener(null);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is always an Integer index, whether it was set on a row or on the card, and is
        // unboxed here. A view without a tag would throw NullPointerException.
        int i = (int) v.getTag();
        Actionable actionable = actionables.get(i);
        // Uses the presenter's single-argument call with no adapter position, unlike the carousel
        // buttons.
        messagingPresenter.handleActionableClicked(actionable);
        AnalyticsUtils.logSmartActionActivityForHslTapped(chat, actionable, i);
    }


}

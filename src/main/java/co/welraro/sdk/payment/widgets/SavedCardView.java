/*
 * Lists saved payment cards as single-choice radio rows inside the layout supplied by
 * DynamicPaymentView. showSavedCards fills the list, checks the first card and enables the footer.
 * showAddCardFooter switches to an empty state with an add-card footer. Row clicks move the radio
 * selection by matching each row's tag against lastSelectedChildPosInLayout. Every other click
 * goes to the superclass.
 */
package co.welraro.sdk.payment.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import co.welraro.sdk.R;

import com.citrus.sdk.payment.CardOption;

import java.util.List;

public class SavedCardView extends DynamicPaymentView {
    private LinearLayout ll_savedCards;

    private boolean noCardsAvailable;

    public SavedCardView(Context context) {
        this(context, null);
    }

    public SavedCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SavedCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutResourceId() {
        // Returned to the superclass, which inflates this layout before initialSpecificComponents
        // runs.
        return R.layout.saved_card_holder;
    }

    @Override
    protected void initialSpecificComponents() {
        // The superclass sets up its shared components first, so the container lookup happens on
        // an already inflated layout.
        super.initialSpecificComponents();
        ll_savedCards = (LinearLayout) findViewById(R.id.saved_card_container);
    }

    public void showSavedCards(List<CardOption> cardOptions) {
        noCardsAvailable = false;
        hideProgressVisibility();
        setFooterVisible();
        // The footer starts disabled and is enabled again only when a first row gets checked. An
        // empty list therefore leaves it disabled.
        setFooterEnabled(false);
        addSavedCards(cardOptions);
    }

    private void addSavedCards(List<CardOption> cardOptions) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        int optionCount = cardOptions.size();
        for (int i = 0; i < optionCount; i++) {
            CardOption cardOption = cardOptions.get(i);
            View child = layoutInflater.inflate(R.layout.single_card_layout, ll_savedCards, false);
            // The row index is stored as the tag. onClick uses it to tell card rows from other
            // clicks, and as the child index for unchecking the old row.
            child.setTag(i);
            TextView textView = (TextView) child.findViewById(R.id.radio_text);
            textView.setText(cardOption.getCardNumber());
            textView.setCompoundDrawablesWithIntrinsicBounds(cardOption.getOptionIcon(getContext()), null, null, null);
            child.setOnClickListener(this);

            // The first card is preselected. For a single card this row also matches the last-row
            // check below.
            if (i == 0) {
                lastSelectedChildPosInLayout = 0;
                ((RadioButton) child.findViewById(R.id.radio_button)).setChecked(true);
                setFooterEnabled(true);
            }

            if (i == optionCount - 1) {
                //Goes to the last row of saved cards and adds margin at the bottom
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                // The layout params are already LinearLayout params because the row was inflated
                // against ll_savedCards with attachToRoot false.
                params.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.dp16));
            }

            ll_savedCards.addView(child, i);
        }
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag != null) {
            int currChild = (int) tag;
            // Tapping the row that is already selected does nothing. Otherwise, for example with
            // row 0 selected and row 2 tapped, child 0 is unchecked, row 2 is checked and 2 is
            // stored.
            if (lastSelectedChildPosInLayout != currChild) {
                ((RadioButton) ll_savedCards.getChildAt(lastSelectedChildPosInLayout).findViewById(R.id.radio_button)).setChecked(false);
                ((RadioButton) view.findViewById(R.id.radio_button)).setChecked(true);

                lastSelectedChildPosInLayout = currChild;
            }
        } else {
            super.onClick(view);
        }
    }

    /**
     * Sets the flag that isNoCardAvailable reports. It also shows the footer with add-card text
     * and the no-saved-card message.
     */
    public final void showAddCardFooter() {
        noCardsAvailable = true;
        setFooterVisible();
        setFooterText(getContext().getString(R.string.add_card_footer_text));
        showNoOptions(R.string.no_saved_card);
    }

    public boolean isNoCardAvailable() {
        return noCardsAvailable;
    }
}

/*
 * Base for collapsible payment-option cards that share a header and a footer. The constructor
 * reads the header text and the initial expanded state from XML attributes and inflates the
 * subclass layout. It then lets subclasses find their own views and read extra attributes. Header
 * and footer clicks are forwarded to a registered listener. Expanding or collapsing animates the
 * card height and keeps the expanded flag and the header arrow in step.
 */
package co.welraro.sdk.payment.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.cardview.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.welraro.sdk.R;
import co.welraro.sdk.utils.CollapseExpandAnimUtil;

public abstract class BasePaymentView extends CardView implements View.OnClickListener {

    private boolean isViewExpanded;
    protected PaymentOptionsFooterView footerView;
    protected PaymentOptionsHeaderView headerView;
    private BasePaymentInteractionListener basePaymentInteractionListener;

    public BasePaymentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The values are copied into locals before recycle, because a styled attribute array must
        // not be read after it is recycled.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BasePaymentView);
        String headerText = typedArray.getString(R.styleable.BasePaymentView_headerText);
        isViewExpanded = typedArray.getBoolean(R.styleable.BasePaymentView_cardInExpandedState, false);
        typedArray.recycle();

        // Order matters: the layout must be inflated before subclasses look up views, and subclass
        // attributes are applied last so they can use those views. Subclass fields assigned in
        // these hooks must not have initializers, which run after this constructor and would
        // overwrite them.
        initViews(context, headerText);
        initialSpecificComponents();
        initSpecificAttributesIfAny(attrs);
    }

    private void initViews(Context context, String headerText) {
        // The subclass layout must contain option_header and option_footer views of these types,
        // or the casts and calls below fail.
        LayoutInflater.from(context).inflate(getLayoutResourceId(), this, true);

        headerView = (PaymentOptionsHeaderView) findViewById(R.id.option_header);
        headerView.setHeaderText(headerText);

        if (isViewExpanded) {
            headerView.rotateIconUpInstantly();
        }

        footerView = (PaymentOptionsFooterView) findViewById(R.id.option_footer);

        headerView.setOnClickListener(this);
        footerView.setOnClickListener(this);
    }

    public final void setFooterAmountText(float amount) {
        footerView.setAmount(amount);
    }

    public final void setFooterText(String textToDisplay) {
        footerView.setText(textToDisplay);
    }

    public String getHeaderText() {
        return headerView.tv_optionHeaderText.getText().toString();
    }

    public String getFooterText() {
        return footerView.getText();
    }

    public final void setFooterVisible() {
        footerView.setVisibility(VISIBLE);
    }

    public final void setFooterEnabled(boolean isEnabled) {
        footerView.setEnabled(isEnabled);
    }

    public final void expandViewInstantly() {
        isViewExpanded = true;
        headerView.rotateIconUpInstantly();
        // Requires the card to already have layout params, i.e. to be added to a parent; the
        // height switches to wrap content without animation.
        getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        requestLayout();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.option_header) {
            handleHeaderClick();
        } else if (viewId == R.id.option_footer) {
            handleFooterClick();
        }
    }

    public final void setViewExpanded(boolean isCardExpanded, CollapseExpandAnimUtil.SimpleAnimationListener animationListener) {
        if(isCardExpanded) {
            CollapseExpandAnimUtil.expandToWrapContent(this, animationListener);
        } else {
            // Collapsing animates the card down to the payment_card_collapsed_height dimension.
            CollapseExpandAnimUtil.collapse(this, getContext().getResources().getDimensionPixelSize(R.dimen.payment_card_collapsed_height),
                    animationListener);
        }
        // The flag and the arrow update at once, while the animation is still running.
        setIsViewExpanded(isCardExpanded);
    }

    protected void handleHeaderClick() {
        if(basePaymentInteractionListener != null) {
            basePaymentInteractionListener.onHeaderClicked(this);
        }
    }

    protected void handleFooterClick() {
        if(basePaymentInteractionListener != null) {
            basePaymentInteractionListener.onFooterClicked(this);
        }
    }

    protected abstract void initSpecificAttributesIfAny(AttributeSet attrs);

    protected abstract int getLayoutResourceId();

    protected abstract void initialSpecificComponents();

    public final void registerFooterAndHeaderClickListener(BasePaymentInteractionListener basePaymentInteractionListener) {
        this.basePaymentInteractionListener = basePaymentInteractionListener;
    }

    public final boolean isViewExpanded() {
        return isViewExpanded;
    }

    public final void setIsViewExpanded(boolean isViewExpanded) {
        this.isViewExpanded = isViewExpanded;
        headerView.rotateIcon(isViewExpanded);
    }

    public interface BasePaymentInteractionListener {
        void onHeaderClicked(BasePaymentView basePaymentView);
        void onFooterClicked(BasePaymentView basePaymentView);
    }
}

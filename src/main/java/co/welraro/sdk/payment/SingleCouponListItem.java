/*
 * A list row that shows a coupon code, an optional description and a radio button. Its child views
 * are looked up in onFinishInflate, so update, setRadioChecked and getCouponCode work only on an
 * inflated row. Tapping the row calls the listener only while the radio is unchecked, and the row
 * never checks itself, so the listener must call setRadioChecked.
 */
package co.welraro.sdk.payment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import co.welraro.sdk.R;
import co.welraro.sdk.model.payment.CouponDetail;
import co.welraro.sdk.utils.AndroidUtils;

import in.raveesh.customtype.TextView;

public class SingleCouponListItem extends RelativeLayout {
    OnCheckedChangeListener listener;
    RadioButton rb_selected;
    TextView tv_couponCode;
    TextView tv_couponDetails;

    public SingleCouponListItem(Context context) {
        super(context);
    }

    public SingleCouponListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleCouponListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on a row that is already selected are ignored, so the listener sees only
                // changes of selection.
                if (!rb_selected.isChecked() && listener != null) {
                    listener.onCheckedChanged(SingleCouponListItem.this);
                }
            }
        });
        tv_couponCode = (TextView) findViewById(R.id.coupon_code);
        tv_couponDetails = (TextView) findViewById(R.id.coupon_code_details);
        rb_selected = (RadioButton) findViewById(R.id.coupon_radio_button);
    }

    public void update(CouponDetail couponDetail) {
        tv_couponCode.setText(couponDetail.getCouponCode());
        // With no description, the details line is hidden and the code is aligned to the radio's
        // baseline, so the single line sits level with the button.
        if (TextUtils.isEmpty(couponDetail.getDescription())) {
            tv_couponDetails.setVisibility(GONE);
            LayoutParams layoutParams = (LayoutParams) tv_couponCode.getLayoutParams();
            layoutParams.addRule(ALIGN_BASELINE, R.id.coupon_radio_button);
        } else {
            LayoutParams layoutParams = (LayoutParams) tv_couponCode.getLayoutParams();
            // removeRule needs API 17 or higher, so on older devices a baseline rule added by an
            // earlier update stays in place.
            if(AndroidUtils.isJellybeanMR1orHigher()) {
                layoutParams.removeRule(ALIGN_BASELINE);
            }
            tv_couponDetails.setVisibility(VISIBLE);
            // Converts the text prefix to the rupee sign, so "Flat Rs.50 off" is shown as "Flat
            // ₹50 off".
            tv_couponDetails.setText(couponDetail.getDescription().replace("Rs.", "\u20B9"));
        }
    }

    public void setRadioChecked(boolean checked) {
        rb_selected.setChecked(checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the displayed text, which is the code set by the last update call.
     */
    public String getCouponCode() {
        return tv_couponCode.getText().toString();
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SingleCouponListItem coupon);
    }
}

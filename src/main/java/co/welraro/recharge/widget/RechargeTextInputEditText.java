/*
 * An edit text that reads a required flag and a validation pattern from its XML attributes when it
 * is built. Setters can change both values later.
 */
package co.welraro.recharge.widget;

import android.content.Context;
import android.content.res.TypedArray;
import com.google.android.material.textfield.TextInputEditText;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import co.welraro.AttrIds;

public class RechargeTextInputEditText extends TextInputEditText {
    private String validationPattern;
    private boolean required = false;

    public RechargeTextInputEditText(Context context, AttributeSet attrs) {
        // The two-argument constructor falls back to the platform editTextStyle attribute, so the
        // default edit text style still applies when inflated from XML.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public RechargeTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.Styleable.RechargeTextInputEditText);
        // index 1: required, index 0: validation pattern
        required = typedArray.getBoolean(1, false);
        validationPattern = typedArray.getString(0);
        // The TypedArray is recycled straight after the two values are read, since it is a shared
        // resource.
        typedArray.recycle();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Passes straight through to TextInputEditText.
        return super.onCreateInputConnection(outAttrs);
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setValidationPattern(String validationPattern) {
        this.validationPattern = validationPattern;
    }
}

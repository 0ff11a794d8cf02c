/*
 * A form row that wraps a Material text input and is configured from an OperatorField. It sets the
 * hint, keyboard type and any prefilled value, checks the entry against the field's optional
 * regex, and writes accepted text back into the field. Errors are shown on the wrapping layout and
 * are cleared as soon as the user edits the text. For date-type fields a touch opens a date picker
 * limited to the past 30 days, which fills in a day-month string. Child views are looked up in
 * onFinishInflate, so the view must be inflated from a layout holding both ids before
 * setOperatorField or any other method is called.
 */
package co.welraro.recharge;

import android.app.DatePickerDialog;
import android.content.Context;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import co.welraro.R;
import co.welraro.recharge.model.OperatorField;
import co.welraro.sdk.utils.DatetimeUtils;
import co.welraro.sdk.utils.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The view is its own TextWatcher and touch listener; both are registered on the inner edit text,
 * not on this layout.
 */
public class ServiceFormFieldView extends FrameLayout implements TextWatcher, View.OnTouchListener{
    private TextInputLayout inputLayout;
    private TextInputEditText inputEditText;
    /**
     * Stays null until setOperatorField is called, and validate, matchesRegex and onTouch all
     * dereference it.
     */
    private OperatorField operatorField;

    public ServiceFormFieldView(Context context) {
        this(context, null);
    }

    public ServiceFormFieldView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ServiceFormFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        inputLayout = (TextInputLayout) findViewById(R.id.field_wrapper);
        inputEditText = (TextInputEditText) findViewById(R.id.field_input);
        // Touches are routed through onTouch so date fields can replace typing with a picker.
        inputEditText.setOnTouchListener(this);
        inputEditText.addTextChangedListener(this);
    }

    public void setOperatorField(OperatorField field) {
        operatorField = field;
        // The field name serves both as the floating hint and as the subject of the validation
        // error messages.
        inputLayout.setHint(field.getName());

        // field types: 1 text, 2 number, 3 date
        switch (field.getType()) {
            // Type codes other than 1, 2 or 3 leave the edit text's current input type unchanged.
            case 1:
                inputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
                break;

            case 2:
                inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;

            case 3:
                inputEditText.setInputType(InputType.TYPE_CLASS_DATETIME);
                break;
        }

        // A prefilled value goes through setText, which fires afterTextChanged, so any error on
        // the layout is cleared as well.
        if(!StringUtils.isEmpty(field.getUserValue())) {
            inputEditText.setText(field.getUserValue());
        }
    }

    public boolean validate() {
        // An empty entry fails before the regex is consulted and leaves the field's stored user
        // value untouched.
        if(StringUtils.isEmpty(inputEditText.getText().toString())) {
            inputLayout.setError("Please Enter " + operatorField.getName());
            return false;
        }

        return matchesRegex() && !TextUtils.isEmpty(inputEditText.getText().toString());
    }

    private boolean matchesRegex() {
        if(!StringUtils.isEmpty(operatorField.getRegex())) {

            // The pattern is compiled on every call, and matches() needs the whole text to match:
            // with a regex of ten digits, an entry of "98765" fails.
            Pattern pattern = Pattern.compile(operatorField.getRegex());
            Matcher matcher = pattern.matcher(inputEditText.getText().toString());

            // On failure the previous user value stays in the OperatorField; only passing text is
            // written back.
            if(!matcher.matches()) {
                inputLayout.setError("Please enter valid " + operatorField.getName());
                return false;
            } else {
                inputLayout.setError(null);
                operatorField.setUserValue(inputEditText.getText().toString());
                return true;
            }
        }
        // With no regex, any non-empty text is accepted and stored as the user value.
        operatorField.setUserValue(inputEditText.getText().toString());
        return true;
    }

    public OperatorField getOperatorField() {
        return operatorField;
    }

    public void setError(String errorText) {
        inputLayout.setError(errorText);
    }

    public void clear() {
        // Setting empty text also fires afterTextChanged, but the error is cleared explicitly
        // anyway; the OperatorField's stored user value is not reset.
        inputEditText.setText("");
        inputLayout.setError(null);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        return;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        return;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Any edit clears the error, so a validation message stays only until the next keystroke.
        if (!StringUtils.isEmpty(inputLayout.getError())) { //field has an error
            inputLayout.setError(null);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean value = false;
        // date fields open a picker limited to the last 30 days
        if (operatorField.getType() == 3 && event.getAction() == MotionEvent.ACTION_DOWN) {
            // The same Calendar sets the picker's starting date to today and is reused in the
            // callback to build the chosen date.
            final Calendar calendar = Calendar.getInstance();
            DatePickerDialog dialog = new DatePickerDialog(
                    getContext(),
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                            calendar.set(year, monthOfYear, dayOfMonth);
                            Date date = calendar.getTime();
                            // Only day and month are shown, so the year picked is not kept in the
                            // text.
                            inputEditText.setText(DatetimeUtils.getDisplayableDate(date, "dd-MM"));
                        }
                    },
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );

            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            // The offset is 1000 * 3600 * 24 * 30 = 2,592,000,000 ms, which is more than the int
            // maximum of 2,147,483,647, so the long literal keeps the product from overflowing.
            dialog .getDatePicker().setMinDate(System.currentTimeMillis() - (1000l * (long) 3600 * 24 * 30));
            dialog.show();

            // Returning true consumes the touch, so the edit text's own touch handling is skipped
            // for date fields.
            value = true;
        } else {
            // Non-date fields and other touch actions go to this layout's own onTouchEvent, and
            // its result decides whether the edit text also handles the touch.
            value = super.onTouchEvent(event);
        }

        return value;
    }

    public String getError() {
        return inputLayout.getError().toString();
    }
}

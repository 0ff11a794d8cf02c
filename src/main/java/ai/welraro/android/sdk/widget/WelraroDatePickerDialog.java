/*
 * Alert dialog that wraps a DatePicker inflated from the SDK's own layout, with OK and cancel
 * buttons. The public constructor sets the initial date, and OK reports the picked date to the
 * supplied OnDateSetListener.
 */
package ai.welraro.android.sdk.widget;

import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.LayoutRes;
import ai.welraro.android.sdk.StringRes;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;

public class WelraroDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener, DatePicker.OnDateChangedListener {

    private DatePicker datePicker;
    private DatePickerDialog.OnDateSetListener onDateSetListener;

    /**
     * A theme id of 0 makes the dialog use the context's default alert dialog theme.
     */
    protected WelraroDatePickerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public DatePicker getDatePicker() {
        return datePicker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // clearFocus commits any value still being typed into the picker's fields before the date
        // is read. The month passed on is DatePicker's zero-based month, so March arrives as 2.
        if(which == BUTTON_POSITIVE) {
            if(onDateSetListener != null) {
                datePicker.clearFocus();
                onDateSetListener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            }
        } else {
            dismiss();
        }
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Do nothing
    }

    /**
     * The dialog registers itself as the handler for both buttons and as the date-change listener;
     * monthOfYear must be zero-based, as DatePicker expects.
     */
    public WelraroDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        this(context, 0);
        this.onDateSetListener = listener;
        final Context internalContext = getContext();

        View view = LayoutInflater.from(internalContext).inflate(LayoutRes.welraro_date_picker_dialog, null);
        setView(view);
        datePicker = view.findViewById(IdRes.datePicker);
        datePicker.init(year, monthOfYear, dayOfMonth, this);

        setButton(BUTTON_POSITIVE, internalContext.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, internalContext.getText(StringRes.cancel), this);
    }
}

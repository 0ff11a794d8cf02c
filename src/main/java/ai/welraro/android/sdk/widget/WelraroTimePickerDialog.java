/*
 * Alert dialog that wraps a TimePicker inflated from the SDK's own layout, with OK and cancel
 * buttons. The public constructor sets the starting time and clock format, and OK reports the
 * selected hour and minute to the supplied OnTimeSetListener.
 */
package ai.welraro.android.sdk.widget;

import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.LayoutRes;
import ai.welraro.android.sdk.StringRes;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

public final class WelraroTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener, TimePicker.OnTimeChangedListener {

    private TimePickerDialog.OnTimeSetListener onTimeSetListener;
    private TimePicker timePicker;

    /**
     * Private, so instances come only from the public constructor; a theme id of 0 selects the
     * context's default alert dialog theme.
     */
    private WelraroTimePickerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE) {
            if (onTimeSetListener != null) {
                int hour, minute;
                // getHour and getMinute exist from API 23; older releases use getCurrentHour and
                // getCurrentMinute, which return the same values.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    hour = timePicker.getHour();
                    minute = timePicker.getMinute();
                } else {
                    hour = timePicker.getCurrentHour();
                    minute = timePicker.getCurrentMinute();
                }
                // The hour is in 24-hour form, 0 to 23, whatever the display mode.
                onTimeSetListener.onTimeSet(timePicker, hour, minute);
            }
        } else {
            dismiss();
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Do nothing
    }

    /**
     * hourOfDay is expected as 0 to 23 regardless of is24HourView. The same API-level split as in
     * onClick sets the time, and the time-change listener is attached only afterwards.
     */
    public WelraroTimePickerDialog(Context context, TimePickerDialog.OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        this(context, 0);
        this.onTimeSetListener = listener;
        final Context internalContext = getContext();

        View view = LayoutInflater.from(internalContext).inflate(LayoutRes.welraro_time_picker_dialog, null);
        setView(view);
        timePicker = view.findViewById(IdRes.timePicker);
        timePicker.setIs24HourView(is24HourView);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(hourOfDay);
            timePicker.setMinute(minute);
        } else {
            timePicker.setCurrentHour(hourOfDay);
            timePicker.setCurrentMinute(minute);
        }
        timePicker.setOnTimeChangedListener(this);

        setButton(BUTTON_POSITIVE, internalContext.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, internalContext.getText(StringRes.cancel), this);
    }
}

/*
 * Maps a form icon label to a drawable tinted white. iconLabels and iconResources are parallel
 * arrays, where the label at index i selects the resource at index i, so both must keep the same
 * length and order. Labels are matched without regard to case, and any label that is not listed,
 * null included, falls back to form_info.
 */
package co.welraro.sdk.widget.form.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.core.content.ContextCompat;

import co.welraro.sdk.R;

public class FormBuilder {
    private static boolean isFirstInputText = false;
    /**
     * Several labels share one drawable: "form_money" and "form_rupee" both resolve to form_rupee.
     */
    private static String[] iconLabels = {
        "form_shopping",
        "form_money",
        "form_shop",
        "form_food",
        "form_location",
        "form_network",
        "form_calendar",
        "form_clock",
        "form_bank",
        "form_checkout",
        "form_checkin",
        "form_tools",
        "form_movie",
        "form_medical",
        "form_hashtag",
        "form_info",
        "form_package",
        "form_date",
        "form_time",
        "form_gps",
        "form_airline",
        "form_email",
        "form_rupee",
        "form_note",
        "form_smartphone",
        "form_doctor",
        "form_building",
        "form_question",
        "form_gender",
        "form_shirt",
        "form_candle",
        "form_bell",
        "form_dish",
        "form_people",
        "form_gift",
        "form_star"
    };

    private static int[] iconResources = {
        R.drawable.form_cart,
    R.drawable.form_rupee,
    R.drawable.form_restaurant,
    R.drawable.form_food,
    R.drawable.form_gps,
    R.drawable.form_signal,
    R.drawable.form_calendar,
    R.drawable.form_clock,
    R.drawable.form_bank,
    R.drawable.form_checkout,
    R.drawable.form_checkin,
    R.drawable.form_tools,
    R.drawable.form_film,
    R.drawable.form_medical,
    R.drawable.form_hashtag,
    R.drawable.form_info,
    R.drawable.form_package,
    R.drawable.form_calendar,
    R.drawable.form_clock,
    R.drawable.form_gps,
    R.drawable.form_plane,
    R.drawable.form_email,
    R.drawable.form_rupee,
    R.drawable.form_rupee,
    R.drawable.form_smartphone,
    R.drawable.form_medical,
    R.drawable.form_bank,
    R.drawable.form_question,
    R.drawable.form_gender,
    R.drawable.form_shirt,
    R.drawable.form_candle,
    R.drawable.form_bell,
    R.drawable.form_dish,
    R.drawable.form_people,
    R.drawable.form_gift,
    R.drawable.form_star
    };

    public static Drawable getIcon(Context context, String iconLabel) {
        Drawable icon;
        // The white colour is resolved once and applied with setTint only on API 21 and above;
        // older versions get the drawable untinted.
        int color = ContextCompat.getColor(context, R.color.white);
        // Linear scan in which the first matching label wins.
        for (int i = 0; i < iconLabels.length; i++) {
            if (iconLabels[i].equalsIgnoreCase(iconLabel)) {
                icon =  ContextCompat.getDrawable(context, iconResources[i]);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    icon.setTint(color);
                }
                return icon;
            }
        }
        // Fallback used when no label matches.
        icon = ContextCompat.getDrawable(context, R.drawable.form_info);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon.setTint(color);
        }
        return icon;
    }


    public static boolean isFirstInputText() {
        return isFirstInputText;
    }
}

/*
 * Sets a task's icon on an ImageView. It prefers a bundled drawable named by the task, then loads
 * its icon URL, and shows a placeholder when the task gives neither.
 */
package co.welraro.sdk.utils;

import android.content.Context;
import android.content.res.Resources;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;

import co.welraro.sdk.R;
import co.welraro.sdk.database.Task;
import co.welraro.sdk.widget.image.Image;

public class TaskUtils {

    public static void setTaskIcon(Task task, ImageView taskIcon) {
        Context context = taskIcon.getContext();
        Resources resources = taskIcon.getResources();
        // With no name and no URL there is no source at all, so the placeholder is set directly.
        if (TextUtils.isEmpty(task.getAndroidIconName()) && TextUtils.isEmpty(task.getAndroidIconUrl())) {
            taskIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_home_placeholder));
        } else {
            // Without an icon name there is no local drawable to look up, so fall back to the URL
            int drawableId = TextUtils.isEmpty(task.getAndroidIconName()) ? 0
                    : resources.getIdentifier(task.getAndroidIconName().split(".png")[0], "drawable", context.getPackageName());
            // getIdentifier returns 0 when no drawable matches, for example when "pizza.png" finds
            // no drawable named "pizza". In that case the URL is loaded, with the placeholder
            // shown until it arrives.
            if (drawableId != 0) {
                taskIcon.setImageDrawable(ContextCompat.getDrawable(context, drawableId));
            } else {
                Image.with(taskIcon)
                        .placeholder(R.drawable.ic_home_placeholder)
                        .get(task.getAndroidIconUrl());
            }
        }
    }
}

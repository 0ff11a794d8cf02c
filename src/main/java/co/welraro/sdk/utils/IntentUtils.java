/*
 * Builds and launches deep-link intents in the welraro scheme. getDeeplinkIntents returns a task
 * stack that always starts with the inbox screen and adds the target only when it passes its
 * checks, or else returns null. launchDeeplinkSmartAction starts the target directly or shows an
 * error dialog.
 */
package co.welraro.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.app.TaskStackBuilder;

import co.welraro.sdk.database.Business;

public class IntentUtils {

    public static final String METADATA = "metadata";
    public static final String URI = "uri";

    public static TaskStackBuilder getDeeplinkIntents(Context context, String packageName, String businessId, Bundle actionData) {

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);

        Intent inBoxIntent = new Intent();
        inBoxIntent.setAction(Intent.ACTION_VIEW);
        inBoxIntent.setData(Uri.parse("welraro://inbox"));

        taskStackBuilder.addNextIntent(inBoxIntent);

        if(StringUtils.isEmpty(packageName) || packageName.matches("inbox")) {

            return taskStackBuilder;

        } else {

            String deepLink = "welraro://" + packageName;
            if (!StringUtils.isEmpty(businessId)) {
                try {
                    // Validates the metadata before it is put into the link
                    new Business(businessId);
                    deepLink = deepLink + "?" + METADATA + "=" + businessId;
                } catch (Exception ignore){
                    return null;
                }
            }

            Intent appIntent = new Intent();
            appIntent.setAction(Intent.ACTION_VIEW);
            appIntent.setData(Uri.parse(deepLink));
            if(actionData != null)
            {
                appIntent.putExtras(actionData);
            }

            // Resolving first keeps an intent that no installed activity accepts out of the stack.
            if (context.getPackageManager().queryIntentActivities(appIntent, 0).size() > 0) {
                taskStackBuilder.addNextIntent(appIntent);
                return taskStackBuilder;
            } else {
                return null;
            }
        }
    }

    public static TaskStackBuilder getDeeplinkIntents(Context context, String packageName, String businessId) {

        return getDeeplinkIntents(context, packageName, businessId, null);
    }

    /**
     * Does nothing for an empty package name. For launch_channel, only the business id is checked,
     * by constructing a Business, and the activity lookup is skipped; for any other name at least
     * one activity must resolve the link. Either failure shows the deep-link error dialog instead
     * of starting the intent.
     */
    public static void launchDeeplinkSmartAction(Activity activity, String packageName, String businessId, Bundle actionData) {
        Intent smartActionBarIntent = new Intent();
        smartActionBarIntent.setAction(Intent.ACTION_VIEW);

        if (!StringUtils.isEmpty(packageName)) {
            String deepLink = "welraro://" + packageName;
            if (!StringUtils.isEmpty(businessId)) {
                deepLink = deepLink + "?" + METADATA + "=" + businessId;
            }
            smartActionBarIntent.setData(Uri.parse(deepLink));
            if(actionData != null)
            {
                smartActionBarIntent.putExtras(actionData);
            }
            if (packageName.matches("launch_channel")) {
                try {
                    new Business(businessId);
                } catch (Exception ignore){
                    UIUtils.showDeeplinkErrorDialog(activity);
                    return;
                }
            } else if (activity.getPackageManager().queryIntentActivities(smartActionBarIntent, 0).size() == 0) {
                UIUtils.showDeeplinkErrorDialog(activity);
                return;
            }

            activity.startActivity(smartActionBarIntent);
        }
    }
}

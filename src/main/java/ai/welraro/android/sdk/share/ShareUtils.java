package ai.welraro.android.sdk.share;

import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.LayoutRes;
import ai.welraro.android.sdk.StringRes;
import ai.welraro.android.sdk.internal.AndroidUtils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shares text or images either through a bottom-sheet chooser ordered by a fixed package ranking,
 * or directly to one named package.
 */
@Keep
public class ShareUtils {

    private static final String INTENT_TYPE_TEXT = "text/plain";
    private static final String INTENT_TYPE_IMAGE = "image/jpeg";

    static String getDefaultText(Context context) {
        String link = context.getString(StringRes.welraro_share_link);
        String info = context.getString(StringRes.welraro_share_text, AndroidUtils.getAppName());
        // Produces the share text, a blank line, then the link.
        return info + "\n\n" + link;
    }

    private static Intent getIntentForText(String text) {
        Intent intent = new Intent();
        intent.setType(INTENT_TYPE_TEXT);
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Returns the matching activities sorted in ascending order of priority, after setPriority has
     * overwritten each one's value. No matches gives an empty list, which share reports with a
     * toast.
     */
    private static List<ResolveInfo> resolveActivities(final PackageManager packageManager, Intent intent) {
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
        List<ResolveInfo> filteredList = new ArrayList<>();

        if (resolveInfoList.isEmpty()) {
            return filteredList;
        }

        for (ResolveInfo resolveInfo : resolveInfoList) {
            setPriority(resolveInfo);
            filteredList.add(resolveInfo);
        }

        // Collections.sort is stable. Packages not listed in setPriority all get
        // Integer.MAX_VALUE, so they follow the listed ones and keep the order
        // queryIntentActivities returned.
        Collections.sort(filteredList, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo resolveInfo, ResolveInfo resolveInfo2) {
                return compareByPriority(resolveInfo, resolveInfo2);
            }

            public int compareByPriority(ResolveInfo resolveInfo, ResolveInfo resolveInfo2) {
                // Compares instead of subtracting. Integer.MAX_VALUE - (-1) overflows to
                // Integer.MIN_VALUE and would invert the order.
                return (resolveInfo.priority > resolveInfo2.priority)
                        ? 1 : ((resolveInfo.priority < resolveInfo2.priority) ? -1 : 0);
            }
        });

        return filteredList;
    }

    /**
     * Overwrites the priority field of the ResolveInfo returned by PackageManager with a display
     * rank. Listed packages get 0 to 11, and the non-preferable one and the rest get
     * Integer.MAX_VALUE. Lower ranks sort earlier.
     */
    private static void setPriority(ResolveInfo resolveInfo) {
        switch (resolveInfo.activityInfo.packageName) {
            //Preferable apps
            case "com.whatsapp":
                resolveInfo.priority = 0;
                break;

            case "com.facebook.katana":
                resolveInfo.priority = 1;
                break;

            case "com.facebook.orca":
                resolveInfo.priority = 2;
                break;

            case "com.twitter.android":
                resolveInfo.priority = 3;
                break;

            case "com.linkedin.android":
                resolveInfo.priority = 4;
                break;

            case "com.facebook.lite":
                resolveInfo.priority = 5;
                break;

            case "com.google.android.apps.plus":
                resolveInfo.priority = 6;
                break;

            case "com.google.android.talk":
                resolveInfo.priority = 7;
                break;

            case "com.google.android.gm":
                resolveInfo.priority = 8;
                break;

            case "com.android.mms":
                resolveInfo.priority = 9;
                break;

            case "com.bsb.hike":
                resolveInfo.priority = 10;
                break;

            case "com.google.android.apps.docs":
                resolveInfo.priority = 11;
                break;

            //Non-preferable
            case "com.android.bluetooth":
                resolveInfo.priority = Integer.MAX_VALUE;
                break;

            default:
                resolveInfo.priority = Integer.MAX_VALUE;
        }
    }

    private static void share(final Context context, final Intent intent, String title) {
        // Image intents arrive without an action, so it is set here before resolving.
        // queryIntentActivities matches on both action and type.
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(StringRes.welraro_share_email_subject));

        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = resolveActivities(packageManager, intent);

        if (resolveInfos.isEmpty()) {
            Toast.makeText(context, "Couldn't find any matching app for sharing", Toast.LENGTH_SHORT).show();
        } else {
            final BottomSheetDialog dialog = new BottomSheetDialog(context);
            View dialogView = LayoutInflater.from(context).inflate(LayoutRes.welraro_dialog_share, null);
            dialog.setContentView(dialogView);

            RecyclerView recyclerView = dialogView.findViewById(IdRes.recycler_share);
            // Three apps per row.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            ShareAdapter shareAdapter = new ShareAdapter(
                    resolveInfos,
                    intent,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ResolveInfo info = (ResolveInfo) view.getTag();
                            // All rows share this one intent object, so each click re-targets it
                            // to the tapped package. Re-resolving avoids ActivityNotFoundException
                            // if that package no longer handles the intent. The dialog closes
                            // either way.
                            intent.setPackage(info.activityInfo.packageName);
                            if (intent.resolveActivity(packageManager) != null) {
                                view.getContext().startActivity(intent);
                            } else {
                                Toast.makeText(view.getContext(),
                                        info.loadLabel(packageManager).toString() + " failed to handle request",
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                            dialog.dismiss();
                        }
                    });

            recyclerView.setAdapter(shareAdapter);

            TextView textTitle = dialogView.findViewById(IdRes.shareDialog_title);
            textTitle.setText(title);
            dialog.show();
        }
    }

    /**
     * Shares image to any available app
     *
     * @param context   context
     * @param imagePath image Uri
     */
    public static void shareImage(final Context context, Uri imagePath) {
        // Uses the default share text and the share_receipt_via title.
        shareImage(context, imagePath, getDefaultText(context));
    }

    /**
     * @param context   context
     * @param imagePath image Uri
     * @param text      text to be shared with image
     */
    private static void shareImage(final Context context, Uri imagePath, String text) {
        shareImage(context, imagePath, text, context.getString(StringRes.share_receipt_via));
    }

    /**
     * Shares image with specified package
     *
     * @param context     context
     * @param fileUri     uri path to share
     * @param shareText   text
     * @param packageName package name of the app you want to share with
     * @throws ActivityNotFoundException if specified package is not installed
     */
    public static void shareImageToApp(Context context, Uri fileUri, String shareText, String packageName)
            throws ActivityNotFoundException {
        // Skips the chooser and the ranking. startActivity throws ActivityNotFoundException when
        // the package is missing or can't handle the intent.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(INTENT_TYPE_IMAGE);
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.setPackage(packageName);
        context.startActivity(intent);
    }

    /**
     * Shares text to any available app
     *
     * @param context context
     * @param text    string
     */
    public static void shareText(final Context context, String text) {
        share(context, getIntentForText(text), context.getString(StringRes.share_receipt_via));
    }

    /**
     * Shares default text to any available app
     *
     * @param context context
     */
    public static void shareText(final Context context) {
        shareText(context, getDefaultText(context));
    }

    /**
     * Shares text with specified package
     *
     * @param context     context
     * @param shareText   text
     * @param packageName package name of the app you want to share with
     * @throws ActivityNotFoundException if specified package is not installed
     */
    public static void shareTextToApp(Context context, String shareText, String packageName)
            throws ActivityNotFoundException {
        // Same direct path as shareImageToApp, but for plain text.
        Intent intent = getIntentForText(shareText);
        intent.setPackage(packageName);
        context.startActivity(intent);
    }

    /**
     * @param context       context
     * @param imagePath     image Uri
     * @param text          text to share
     * @param dialogTitle   title of the share dialog
     */
    public static void shareImage(final Context context, Uri imagePath, String text,
                                  String dialogTitle) {
        // dialogTitle carries the title text itself, which share passes to setText. ACTION_SEND
        // is added later, in share.
        Intent intent = new Intent();
        intent.setType(INTENT_TYPE_IMAGE);
        intent.putExtra(Intent.EXTRA_STREAM, imagePath);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        share(context, intent, dialogTitle);
    }
}

/*
 * Shows a bottom-sheet chooser of apps that can handle a share intent, and opens this app's store
 * page. shareToExternalApps resolves matching activities into App entries and drops those with
 * negative priority. It sorts the rest by ascending priority and hands them, with the intent, to
 * an adapter in a three-column grid inside the dialog. rateOnPlayStore tries the store's custom
 * URL first and uses the web URL when no activity resolves it.
 */
package co.welraro.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import co.welraro.sdk.R;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.common.NewShareAdapter;

import in.raveesh.customtype.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareUtils {

    public static void shareToExternalApps(Context context, Intent shareIntent, String headerText) {
        List<App> shareApps = resolveActivities(context.getPackageManager(), shareIntent);

        // An empty list means no activity handled the intent or every match had negative priority,
        // so a toast is shown instead of the dialog.
        if (shareApps.isEmpty()) {
            Functions.showShortToast(context, "Couldn't find any matching app for sharing");
        } else {

            sortAppOnPriority(shareApps);

            final BottomSheetDialog share_dialog = new BottomSheetDialog(context);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
            share_dialog.setContentView(dialogView);

            RecyclerView mRecyclerView = (RecyclerView) dialogView.findViewById(R.id.recycler_share);
            GridLayoutManager MyLayoutManager = new GridLayoutManager(context, 3);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(MyLayoutManager);

            // The adapter gets the original intent along with the apps, so a tapped entry can be
            // launched with the same share content.
            NewShareAdapter mAdapter = new NewShareAdapter(shareApps, shareIntent);
            mRecyclerView.setAdapter(mAdapter);

            TextView share_header = (TextView) dialogView.findViewById(R.id.shareDialog_title);
            share_header.setText(headerText);

            share_dialog.show();

        }
    }

    private static List<App> resolveActivities(PackageManager packageManager, Intent targetIntent) {
        List<App> shareApps = new ArrayList<>();
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(targetIntent, 0);
        for (int i = 0; i < resInfo.size(); i++) {
            App app = new App(resInfo.get(i), packageManager);
            // Only apps with priority zero or above reach the chooser.
            if (app.getPriority() >= 0) {
                shareApps.add(app);
            }
        }
        return shareApps;
    }

    private static void sortAppOnPriority(List<App> shareApps) {
        Collections.sort(shareApps, new Comparator<App>() {
            public int compare(App app1, App app2) {
                // The order is ascending, so priority 1 is listed before priority 5. Equal
                // priorities compare as 0, and the stable sort keeps their order from the query.
                return app1.getPriority() > app2.getPriority() ? 1 : app1.getPriority() < app2.getPriority() ? -1 : 0;
            }
        });
    }

    /**
     * Opens the app page in play store
     */
    public static void rateOnPlayStore(Activity context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);

        String packageName = context.getPackageName();
        intent.setData(Uri.parse(context.getString(R.string.playstore_custom_url, packageName)));
        ResolveInfo intentResolved = packageManager.resolveActivity(intent, 0);

        // A null result, or one without activity info, means nothing handles the custom store URL,
        // so the same intent is retargeted to the web URL.
        if (intentResolved != null && intentResolved.activityInfo != null) {
            context.startActivity(intent);
        } else {
            intent.setData(Uri.parse(context.getString(R.string.playstore_web_url, packageName)));
            context.startActivity(intent);
        }
    }

}

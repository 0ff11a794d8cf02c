/*
 * Lists the installed activities that accept a plain-text send as icon-and-label rows in a
 * RecyclerView, and on a tap logs an analytics event and starts an explicit send intent to the
 * chosen activity. The constructor queries the package manager once and filters and sorts the
 * result, and the adapter then binds from that fixed list. The click handler picks the message
 * from the source string given at construction, the image-sharing flag, and the static share text
 * and image Uri that other code assigns beforehand. getShareText adds referral details when a
 * referral code is stored.
 */
package co.welraro.sdk.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import co.welraro.sdk.R;
import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.emoji.PlaceHolderTextLoader;
import co.welraro.sdk.preferences.Preferences;
import co.welraro.sdk.utils.App;
import co.welraro.sdk.widget.ShareLayout;

import in.raveesh.customtype.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ViewHolder> {

    /**
     * Branding sentences picked by index in the click handler; each is passed to getShareText as
     * its leading text.
     */
    public static final String[] TEXT = new String[]{
            "Recently started using this Personal Assistant app - Zenvo and I'm mighty impressed. If you have work to outsource, this one's for you!",
            "Hey! You should check this out. Think it's a pretty great app and something you'd like to use! ",
            "A great man once said, \"Behind every successful man is an Assistant!\" and @hellozenvo has got my back ;) "
    };

    /**
     * Links picked by index alongside TEXT; getShareText uses one in place of a missing referral
     * URL, or appends it after a blank line when no referral code is stored.
     */
    public static final String[] LINKS = new String[]{
            "http://get.zenvo.example/install-now",
            "http://get.zenvo.example/facebook",
            "http://get.zenvo.example/myassistant",
            "http://get.zenvo.example/personal-assistant"
    };

    /**
     * Template appended by getShareText when a referral code exists, then handed together with the
     * code and a URL to PlaceHolderTextLoader.
     */
    public static final String SHARE_REPLACEABLE_TEXT = "Sign up using my referral code [user.referralCode] and get cash in your Zenvo Wallet. Download now: [user.referralUrl]";
    /**
     * Static and read at click time in image-sharing mode, so whatever value was last assigned
     * anywhere is what every adapter instance sends.
     */
    public static String WELRARO_SHARE_TEXT = "";
    PackageManager mPM;
    /**
     * Resolved share targets in display order; filled once by resolveActivities and read by
     * position in onBindViewHolder and getItemCount.
     */
    List<App> apps;
    /**
     * Image sent by shareImagesToApp. It is static, like WELRARO_SHARE_TEXT.
     */
    public static Uri mUri;
    /**
     * Source tag sent with the analytics event and compared with "Settings" and "Smart_Action" to
     * choose per-app texts.
     */
    String mFrom;
    /**
     * Set through setImageSharing; it matters only when no listener is set and the source is
     * neither of the two named tags, and then switches taps to the static text and image.
     */
    private boolean isImageSharing = false;
    /**
     * Optional; when present it takes over the whole tap action after logging, so none of the
     * built-in sends run.
     */
    private ShareLayout.ClickListener listener;

    ShareAdapter() {
    }

    /**
     * Runs the two-argument constructor first, so the app list is already resolved when the
     * listener is stored.
     */
    public ShareAdapter(Context context, String from, ShareLayout.ClickListener listener) {
        this(context, from);
        this.listener = listener;
    }

    /**
     * The query intent only describes what to match, a plain-text ACTION_SEND, so the resolved
     * list holds activities that can receive a text share; this intent is never started.
     */
    public ShareAdapter(Context context, String from) {
        mFrom = from;
        apps = new ArrayList<>();
        Intent queryIntent = new Intent();
        queryIntent.setAction(Intent.ACTION_SEND);
        queryIntent.setType("text/plain");
        queryIntent.putExtra(Intent.EXTRA_TEXT, "dsvs");

        mPM = context.getPackageManager();
        resolveActivities(queryIntent);
    }

    /**
     * Targets one activity by package and class name, so no chooser appears; startActivity throws
     * if that activity can no longer be found, which the click handler catches.
     */
    public static void shareToApp(Context context, App app, String text) {
        Intent shareIntent = new Intent();
        shareIntent.setComponent(new ComponentName(app.getPackageName(), app.getClassName()));
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setPackage(app.getPackageName());
        context.startActivity(shareIntent);
    }

    /**
     * Same explicit target as shareToApp but typed image/jpeg, with the Uri in EXTRA_STREAM and
     * the text as an extra, so the receiving app gets both.
     */
    public static void shareImagesToApp(Context context, App app, String text, Uri image_uri) {
        Intent shareIntent = new Intent();
        shareIntent.setComponent(new ComponentName(app.getPackageName(), app.getClassName()));
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.putExtra(Intent.EXTRA_STREAM, image_uri);
        shareIntent.setPackage(app.getPackageName());
        context.startActivity(shareIntent);
    }

    /**
     * Wraps each ResolveInfo in an App, drops any whose priority is negative and sorts ascending
     * by priority, so priorities 3, 0, -1, 1 give the order 0, 1, 3. Collections.sort is stable,
     * so equal priorities keep the package manager's order.
     */
    final void resolveActivities(Intent mainIntent) {
        List<ResolveInfo> resolved = mPM.queryIntentActivities(mainIntent, 0);
        for (int i = 0; i < resolved.size(); i++) {
            App app = new App(resolved.get(i), mPM);
            if (app.getPriority() >= 0) {
                apps.add(app);
            }
        }

        Collections.sort(apps, new Comparator<App>() {
            @Override
            public int compare(App lhs, App rhs) {
                return lhs.getPriority() > rhs.getPriority() ? 1 : (lhs.getPriority() < rhs.getPriority() ? -1 : 0);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.share_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();
        // Captured as final so the listener set here shares the app bound at this position; a
        // recycled holder gets a new listener on its next bind.
        final App app = apps.get(position);

        holder.icon.setImageDrawable(app.getIcon());
        holder.text.setText(app.getLabel());
        holder.rootView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logged before any branch, so the event is counted even when the send
                        // then fails.
                        Analytics.log("Share_App")
                                .addPair("Source", mFrom)
                                .addPair("Platform", app.getLabel())
                                .isKpi()
                                .send();
                        try {
                            // Branch order decides the message: a listener first, then the two
                            // named sources with per-app texts, then the plain default, then image
                            // mode.
                            if (listener != null) {
                                listener.onClickEvent(app);
                            } else if (mFrom.equals("Settings") || mFrom.equals("Smart_Action")) {
                                // Matched by substring of the package name and checked in this
                                // order, so a package containing more than one of the substrings
                                // takes the first match.
                                if (app.getPackageName().contains("twitter")) {
                                    ShareAdapter.shareToApp(context, app, getShareText(TEXT[2], LINKS[2]));
                                } else if (app.getPackageName().contains("whatsapp")) {
                                    ShareAdapter.shareToApp(context, app, getShareText(TEXT[1], LINKS[3]));
                                } else if (app.getPackageName().contains("facebook")) {
                                    ShareAdapter.shareToApp(context, app, getShareText(TEXT[1], LINKS[1]));
                                } else {
                                    ShareAdapter.shareToApp(context, app, getShareText(TEXT[0], LINKS[0]));
                                }
                            } else if (!isImageSharing) {
                                ShareAdapter.shareToApp(context, app, getShareText(TEXT[0], LINKS[0]));
                            } else {
                                String shareText = WELRARO_SHARE_TEXT;
                                if (app.getPackageName().contains("twitter")) {
                                    // Cut to the first 112 characters plus two dots, so a
                                    // 150-character text becomes 114 characters before
                                    // getShareText adds referral details or the link; this branch
                                    // sends text only, without the image.
                                    if (shareText.length() >= 112) {
                                        shareText = shareText.substring(0, 112) + "..";
                                    }
                                    ShareAdapter.shareToApp(context, app, getShareText(shareText, LINKS[0]));
                                } else
                                    ShareAdapter.shareImagesToApp(context, app, getShareText(WELRARO_SHARE_TEXT, LINKS[0]), ShareAdapter.mUri);
                            }
                        } catch (Exception e) {
                            // Any failure, including a target activity that cannot be found, ends
                            // in a toast naming the app instead of a crash.
                            e.printStackTrace();
                            Toast.makeText(context, "Looks like there's some problem in sharing on " + app.getLabel(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
        );
    }

    /**
     * With no referral code, returns the text, a blank line and the link, so ("Hi", L) gives
     * "Hi\n\nL". With a code, the template is appended after a space and passed with the code and
     * the stored referral URL, or the given link when that URL is empty; the link is then not
     * appended separately.
     */
    public static String getShareText(String branding_text, String link) {
        String referralCode = Preferences.getReferralCode();
        String referralUrl = Preferences.getReferralUrl();
        StringBuilder builder = new StringBuilder(branding_text);
        String shareText;
        if (!TextUtils.isEmpty(referralCode)) {
            builder.append(" ").append(SHARE_REPLACEABLE_TEXT);
            if (!TextUtils.isEmpty(referralUrl)) {
                shareText = PlaceHolderTextLoader.getFormattedUserReferralText(builder.toString(), referralCode, referralUrl);
            } else {
                shareText = PlaceHolderTextLoader.getFormattedUserReferralText(builder.toString(), referralCode, link);
            }
        } else {
            shareText = builder.append("\n").append("\n").append(link).toString();
        }

        return shareText;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Read only when a row is tapped, so it can change after binding and takes effect on the next
     * click.
     */
    public void setImageSharing(boolean value) {
        isImageSharing = value;
    }

    /**
     * Caches the icon, label and clickable root of the share_item layout so binding does no view
     * lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView text;
        LinearLayout rootView;

        public ViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.imageViewIcon);
            text = (TextView) v.findViewById(R.id.textViewName);
            rootView = (LinearLayout) v.findViewById(R.id.rootView);
        }
    }
}

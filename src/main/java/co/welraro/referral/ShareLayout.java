/*
 * Shows a row of share tiles for apps that can take a plain-text send intent, plus a last tile
 * that always reports a null choice. The constructor reads the tile count and colours from XML
 * attributes. setShareApps then inflates the content and starts a background task. That task
 * queries the package manager, keeps targets with a non-negative type sorted by type, and on the
 * main thread fills tiles whose tags are indexes into the shared apps list. A click reads the
 * tapped tile's tag and hands the matching target, or null for the last tile, to the registered
 * listener.
 */
package co.welraro.referral;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import co.welraro.R;
import co.welraro.Styleables;
import co.welraro.util.ShareTargetInfo;
import co.welraro.util.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Displays share app options.
 */
public class ShareLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Written by the background task and read afterwards on the main thread by onPostExecute and
     * onClick; tile tags are indexes into this list, so its sorted order decides which targets
     * appear.
     */
    private List<ShareTargetInfo> apps = new ArrayList<>();
    /**
     * Set in onPreExecute on the main thread before doInBackground uses it to query activities.
     */
    private PackageManager mPM;

    /**
     * May stay null, in which case clicks do nothing.
     */
    private ClickListener listener;
    /**
     * Parallel arrays of three tile slots. Slots below appTileCount show apps; slot 2 is
     * always rewritten as the "Other" tile, so a count above 3 would index past these arrays.
     */
    int[] shareHolders = {R.id.shareHolder1, R.id.shareHolder2, R.id.shareHolder3};
    int[] shareIcons = {R.id.imageViewIcon1, R.id.imageViewIcon2, R.id.imageViewIcon3};
    int[] shareLabels = {R.id.textViewName1, R.id.textViewName2, R.id.textViewName3};
    
    /**
     * Both colours are read from XML in the constructor, falling back to the primary colour and
     * black respectively.
     */
    private int backgroundColor;
    private int textColor;

    /**
     * Number of leading tile slots filled with apps; the constructor overwrites this from the
     * attributes value.
     */
    private int appTileCount = 2;

    public interface ClickListener {
        void onClickEvent(ShareTargetInfo shareTargetInfo);
    }

    public ShareLayout(Context context) {
        this(context, null);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // App tiles carry their apps index as tag, so tag 0 gives the first sorted target; the
            // last tile is tagged -1 and hands null to the listener.
            if ((int) v.getTag() != -1) {
                listener.onClickEvent(apps.get((int) v.getTag()));
            } else {
                listener.onClickEvent(null);
            }
        }
    }

    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    /**
     * The inflated content is added as a child before the task starts, because onPreExecute finds
     * the progress bar and tiles through this view's findViewById.
     */
    public void setShareApps() {
        LinearLayout shareLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.share_layout, this, false);
        shareLayout.setBackgroundColor(backgroundColor);
        addView(shareLayout);
        new FetchAppsTask().execute();
    }

    /**
     * The Integer result is the number of kept targets, which onPostExecute uses only to decide
     * whether to fill app tiles.
     */
    class FetchAppsTask extends AsyncTask<Void, Void, Integer> {
        ProgressBar progressBar;

        @Override
        protected void onPreExecute() {
            progressBar = findViewById(R.id.share_progress_bar);
            progressBar.setVisibility(VISIBLE);
            mPM = getContext().getPackageManager();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "http://invite.example/install-now");
            // Flag 0 asks for all matching activities with no extra filtering.
            List<ResolveInfo> availableApps = mPM.queryIntentActivities(shareIntent, 0);
            ShareTargetInfo appInfo;

            for (int i = 0; i < availableApps.size(); i++) {
                appInfo = new ShareTargetInfo(availableApps.get(i), mPM);
                // A negative type drops the target, so only targets with a type of 0 or more can
                // reach the tiles.
                if (appInfo.getType() >= 0) {
                    apps.add(appInfo);
                }
            }
            // Ascending by type; Collections.sort is stable, so equal types keep query order.
            // Example: types 2, 0, 1 become 0, 1, 2, and the type-0 app takes tile 0.
            Collections.sort(apps, new Comparator<ShareTargetInfo>() {
                @Override
                public int compare(ShareTargetInfo lhs, ShareTargetInfo rhs) {
                    if (lhs.getType() > rhs.getType())
                        return 1;
                    else if (lhs.getType() < rhs.getType()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
            return apps.size();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // The options layout is revealed only when the bar was found.
            if (progressBar != null) {
                progressBar.setVisibility(GONE);
                findViewById(R.id.shareOptionsLayout).setVisibility(VISIBLE);
            }

            // With zero apps neither loop runs, so the app slots keep their inflated state.
            if (integer > 0) {
                int i;
                // Stops at whichever is smaller, the tile count or the number of apps. Example: a
                // count of 2 with one app fills slot 0 only.
                for (i = 0; i < appTileCount && i < apps.size(); i++) {
                    LinearLayout shareHolder = findViewById(shareHolders[i]);
                    shareHolder.setOnClickListener(ShareLayout.this);
                    shareHolder.setTag(i);

                    ImageView icon = findViewById(shareIcons[i]);
                    icon.setImageDrawable(apps.get(i).getIcon());

                    TextView label = findViewById(shareLabels[i]);
                    label.setText(apps.get(i).getLabel());
                    label.setTextColor(textColor);
                }

                // Continues from where filling stopped and hides the unused app slots; in the
                // example, slot 1 goes GONE while slot 2 stays for Other.
                for (; i < appTileCount; i++) {
                    findViewById(shareHolders[i]).setVisibility(GONE);
                }
            }

            // Set up even when no apps were found, and tagged -1 so onClick passes null.
            LinearLayout otherShareHolder = findViewById(shareHolders[2]);
            otherShareHolder.setTag(-1);
            otherShareHolder.setOnClickListener(ShareLayout.this);

            // This icon is tinted with the primary colour, while app icons are shown as returned.
            Drawable otherShareDrawable = UiUtils.tintDrawable(
                    ContextCompat.getDrawable(getContext(), R.drawable.ic_share),
                    ContextCompat.getColor(getContext(), R.color.color_primary));
            ImageView otherShareIcon = findViewById(shareIcons[2]);
            otherShareIcon.setImageDrawable(otherShareDrawable);

            TextView otherShareLabel = findViewById(shareLabels[2]);
            otherShareLabel.setTextColor(textColor);
            otherShareLabel.setText("Other");
        }
    }

    public ShareLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Styleables.ShareLayout supplies the attribute set read below.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.ShareLayout);

        // The attributes value gives the tile count, default 2.
        appTileCount = typedArray.getInt(R.styleable.ShareLayout_attributes, 2);

        // If resolving the colour throws NotFoundException, the same primary default is used.
        try {
            backgroundColor = typedArray.getColor(R.styleable.ShareLayout_backgroundColor, ContextCompat.getColor(context, R.color
                    .color_primary));
        } catch (Resources.NotFoundException e) {
            backgroundColor = ContextCompat.getColor(context, R.color.color_primary);
        }

        try {
            textColor = typedArray.getColor(R.styleable.ShareLayout_textColor, ContextCompat.getColor(context, R.color.welraro_black));
        } catch (Resources.NotFoundException e) {
            textColor = ContextCompat.getColor(context, R.color.welraro_black);
        }

        // Releases the typed array after all three reads; it must not be read after this.
        typedArray.recycle();
    }
}

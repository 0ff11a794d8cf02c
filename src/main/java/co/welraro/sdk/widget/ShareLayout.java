/*
 * Shows a short row of apps that can receive shared plain text, plus a fixed Other entry, and
 * reports the tapped choice to a listener. The slot count and colors are read from XML attributes
 * in the constructor. setShareApps inflates the row and starts a background task that queries the
 * package manager, keeps apps with non-negative priority in ascending order, and then fills the
 * first slots with their icons and labels on the UI thread. Each slot's index is stored as its
 * view tag, and onClick maps it back to the apps list, or passes null for Other.
 */
package co.welraro.sdk.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.welraro.sdk.R;
import co.welraro.sdk.common.Constants;
import co.welraro.sdk.common.Resources;
import co.welraro.sdk.common.ShareAdapter;
import co.welraro.sdk.utils.App;

import in.raveesh.proteus.Proteus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareLayout extends LinearLayout implements View.OnClickListener {
    private PackageManager mPM;
    /**
     * Filled on the background thread and read later by onPostExecute and onClick; slot i shows
     * apps.get(i).
     */
    private List<App> apps = new ArrayList<>();
    private ClickListener listener;
    /**
     * Three parallel id arrays in which index i names the holder, icon and label of slot i; the
     * last slot is then set up as Other.
     */
    int[] shareHolders = {R.id.shareHolder1, R.id.shareHolder2, R.id.shareHolder3};
    int[] shareIcons = {R.id.imageViewIcon1, R.id.imageViewIcon2, R.id.imageViewIcon3};
    int[] shareLabels = {R.id.textViewName1, R.id.textViewName2, R.id.textViewName3};
    /**
     * Used as an index bound on the three-entry id arrays, and the last entry is taken over by
     * Other afterwards, so 2 is the largest count that shows every filled app slot.
     */
    private int numberOfAttributes = 2;
    private int backgroundColor;
    private int textColor;

    public interface ClickListener {

        public void onClickEvent(App app);
    }

    public ShareLayout(Context context) {
        this(context, null);
    }

    public ShareLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShareLayout);
        numberOfAttributes = a.getInt(R.styleable.ShareLayout_attributes, 2);

        // If the attribute cannot be read as a color, getColor throws Resources.NotFoundException
        // and the primary color is used instead.
        try {
            backgroundColor = a.getColor(R.styleable.ShareLayout_backgroundColor, Resources.getColor(context, R.color.color_primary));
        } catch (android.content.res.Resources.NotFoundException e) {
            backgroundColor = Resources.getColor(context, R.color.color_primary);
        }

        // The same fallback applies to the label color, which defaults to retry_button.
        try {
            textColor = a.getColor(R.styleable.ShareLayout_textColor, Resources.getColor(context, R.color.retry_button));
        } catch (android.content.res.Resources.NotFoundException e) {
            textColor = Resources.getColor(context, R.color.retry_button);
        }

        // The TypedArray is recycled only after every value has been read from it.
        a.recycle();
    }

    /**
     * Each call adds another inflated row and runs another task, and that task appends to the same
     * apps list.
     */
    public void setShareApps() {
        LinearLayout shareLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.share_layout, this, false);
        shareLayout.setBackgroundColor(backgroundColor);
        addView(shareLayout);

        new FetchAppsTask().execute();
    }

    class FetchAppsTask extends AsyncTask<Void, Void, Integer> {
        ProgressBar progressBar;
        Bitmap shareBitmap = null;

        /**
         * Runs on the UI thread before doInBackground, so mPM is set before the background query
         * uses it.
         */
        @Override
        protected void onPreExecute() {
            progressBar = (ProgressBar) findViewById(R.id.share_progress_bar);
            progressBar.setVisibility(View.VISIBLE);
            mPM = getContext().getPackageManager();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // Activities are matched on the action and MIME type; the extra does not change which
            // ones resolve.
            shareIntent.putExtra(Intent.EXTRA_TEXT, ShareAdapter.LINKS[0]);

            List<ResolveInfo> resInfos = mPM.queryIntentActivities(shareIntent, 0);

            for (int i = 0; i < resInfos.size(); i++) {
                App app = new App(resInfos.get(i), mPM);
                // Apps whose priority is negative are left out completely.
                if (app.getPriority() >= 0) {
                    apps.add(app);
                }
            }

            // Sorts by ascending priority, and the stable sort keeps query order for ties;
            // example: priorities 3, 0, 1 become 0, 1, 3, so the priority 0 app fills slot 0.
            Collections.sort(apps, new Comparator<App>() {
                @Override
                public int compare(App lhs, App rhs) {
                    return lhs.getPriority() > rhs.getPriority() ? 1 : lhs.getPriority() < rhs.getPriority() ? -1 : 0;
                }
            });

            // The tinted share icon for Other is prepared off the UI thread, using the context
            // from Constants.
            Drawable d = Resources.getDrawable(Constants.getContext(), R.drawable.ic_smart_action_share);
            shareBitmap = Proteus.tint(d, Resources.getColor(Constants.getContext(), R.color.color_primary));

            return apps.size();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if (progressBar != null) {
                progressBar.setVisibility(GONE);
                findViewById(R.id.shareOptionsLayout).setVisibility(VISIBLE);
            }

            // integer is apps.size() returned by doInBackground.
            if (integer > 0) {
                int i;

                // Stops at the smaller of the slot count and the app count; example: with 2 slots
                // and one app, slot 0 is filled and the next loop hides slot 1.
                for (i = 0; i < numberOfAttributes && i < apps.size(); i++) {
                    LinearLayout holder = ((LinearLayout) findViewById(shareHolders[i]));
                    holder.setOnClickListener(ShareLayout.this);
                    holder.setTag(i);

                    ((ImageView) findViewById(shareIcons[i])).setImageDrawable(apps.get(i).getIcon());
                    TextView textView = ((TextView) findViewById(shareLabels[i]));
                    textView.setText(apps.get(i).getLabel());
                    textView.setTextColor(textColor);
                }

                // Continues from the index where filling stopped. When no app was found this whole
                // block is skipped, so the app slots are neither filled nor hidden.
                for (; i < numberOfAttributes; i++)
                    findViewById(shareHolders[i]).setVisibility(GONE);
            }

            // The last holder gets tag -1, which onClick turns into a null app.
            LinearLayout otherChoice = ((LinearLayout) findViewById(shareHolders[shareHolders.length - 1]));
            otherChoice.setTag(-1);
            otherChoice.setOnClickListener(ShareLayout.this);

            // If no tinted share bitmap was made, ic_share tinted with icon_light_secondary is
            // shown instead.
            if (shareBitmap == null) {
                ((ImageView) findViewById(shareIcons[shareIcons.length - 1]))
                        .setImageBitmap(Proteus.tint(Resources.getDrawable(Constants.getContext(),
                                R.drawable.ic_share), Resources.getColor(Constants.getContext(), R.color.icon_light_secondary)));
            } else {
                ((ImageView) findViewById(shareIcons[shareIcons.length - 1])).setImageBitmap(shareBitmap);
            }

            TextView otherTextView = ((TextView)findViewById(shareLabels[shareLabels.length - 1]));
            otherTextView.setTextColor(textColor);
            otherTextView.setText("Other");
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Tags are boxed Integers set in onPostExecute; -1 marks Other and any other value
            // indexes apps.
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
}

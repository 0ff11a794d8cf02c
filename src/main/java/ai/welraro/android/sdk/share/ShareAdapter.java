/*
 * Fills a RecyclerView with share targets, one ResolveInfo per item, showing each app's icon and
 * label loaded from the PackageManager at bind time. Each holder stores its ResolveInfo as the tag
 * of its root view and attaches one shared click listener, which reads that tag to learn which app
 * was picked.
 */
package ai.welraro.android.sdk.share;

import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.LayoutRes;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder> {

    /**
     * Item order follows this list, and it is held by reference.
     */
    private final List<ResolveInfo> infos;
    private final Intent intent;
    /**
     * One listener serves every item; the tag on the clicked view tells the items apart.
     */
    private final View.OnClickListener clickListener;

    ShareAdapter(List<ResolveInfo> infos, Intent intent, View.OnClickListener clickListener) {
        this.infos = infos;
        this.intent = intent;
        this.clickListener = clickListener;
    }

    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.haptiklib_share_item, viewGroup, false);
        return new ShareViewHolder(view, intent, this.clickListener);
    }

    @Override
    public void onBindViewHolder(ShareViewHolder holder, int position) {
        holder.bind(infos.get(position));
    }

    @Override
    public int getItemCount() {
        return infos.size();
    }

    static class ShareViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final LinearLayout root;
        final View.OnClickListener clickListener;

        ShareViewHolder(final View itemView, final Intent intent, View.OnClickListener clickListener) {
            super(itemView);

            icon = itemView.findViewById(IdRes.welraro_share_app_icon);
            title = itemView.findViewById(IdRes.welraro_share_app_title);
            root = itemView.findViewById(IdRes.rootView);
            this.clickListener = clickListener;
        }

        /**
         * The tag is replaced on every bind, so a recycled view reports the app it now shows.
         */
        void bind(ResolveInfo info) {

            final Context context = title.getContext();
            icon.setImageDrawable(info.loadIcon(context.getPackageManager()));
            title.setText(info.loadLabel(context.getPackageManager()).toString());

            root.setTag(info);
            root.setOnClickListener(this.clickListener);
        }
    }
}

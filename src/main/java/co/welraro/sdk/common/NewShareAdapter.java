/*
 * Lists share targets in a RecyclerView and launches the one tapped. Each row reuses
 * ShareAdapter's ViewHolder, shows the App's icon and label, and on tap copies the share intent,
 * pins the copy to that app's activity and starts it from the row's context. The list and intent
 * are kept as given, so later changes to either show up on the next bind or tap.
 */
package co.welraro.sdk.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import co.welraro.sdk.R;
import co.welraro.sdk.utils.App;

import java.util.List;

/**
 * Share grid over the apps that can take a given intent: a tap sends that intent to the tapped
 * app's activity. Rows are the share_item layout of {@link ShareAdapter}.
 */
public class NewShareAdapter extends RecyclerView.Adapter<ShareAdapter.ViewHolder> {

    private final List<App> apps;
    private final Intent shareIntent;

    public NewShareAdapter(List<App> apps, Intent shareIntent) {
        this.apps = apps;
        this.shareIntent = shareIntent;
    }

    @Override
    public ShareAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShareAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.share_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ShareAdapter.ViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();
        final App app = apps.get(position);

        holder.icon.setImageDrawable(app.getIcon());
        holder.text.setText(app.getLabel());
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copying leaves shareIntent itself unpinned, so each tap targets only its own app
                // and no earlier tap leaves a component behind on it.
                Intent intent = new Intent(shareIntent);
                intent.setComponent(new ComponentName(app.getPackageName(), app.getClassName()));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
}

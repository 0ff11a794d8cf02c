/*
 * A RecyclerView adapter for the language rows. Each row shows a business's native language name
 * and a tick when its via name matches the selected business, ignoring case. All rows share one
 * click listener and store their Business as the container's tag so the listener can tell which
 * row was tapped. Changing the selection only stores it; the caller must then notify the adapter
 * so the rows are bound again.
 */
package ai.welraro.android.sdk.messaging.language;

import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.LayoutRes;
import ai.welraro.android.sdk.data.local.models.Business;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class LanguageListAdapter extends RecyclerView.Adapter
{
    private List<Business> businesses;
    private Business selectedBusiness;
    private Context context;
    private View.OnClickListener listener;

    public LanguageListAdapter(List<Business> businesses, Business selectedBusiness, Context context, View.OnClickListener listener)
    {
        this.businesses = businesses;
        this.selectedBusiness = selectedBusiness;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount()
    {
        return businesses.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i)
    {
        // Every holder comes from createItemViewHolder, so the cast always matches.
        bindItem((LanguageViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        return createItemViewHolder(viewGroup, i);
    }

    /**
     * The view type is ignored because every row uses the same layout.
     */
    public LanguageViewHolder createItemViewHolder(ViewGroup viewGroup, @SuppressWarnings("UnusedParameters") int position)
    {
        View view = LayoutInflater.from(context)
                .inflate(LayoutRes.welraro_language_list_display_item, viewGroup, false);
        return new LanguageViewHolder(view, listener);
    }

    public void bindItem(LanguageViewHolder holder, int position)
    {
        Business business = businesses.get(position);
        holder.bind(business);
    }

    /**
     * Only stores the new selection; the ticks change after notifyDataSetChanged, which the dialog
     * calls next.
     */
    public void setSelectedBusiness(Business selectedBusiness)
    {
        this.selectedBusiness = selectedBusiness;
    }


    /**
     * As an inner class, the holder reads the adapter's current selectedBusiness each time it
     * binds.
     */
    class LanguageViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView selectedTick;
        private TextView nativeName;
        private RelativeLayout container;
        private View.OnClickListener listener;

        LanguageViewHolder(View itemView, View.OnClickListener listener)
        {
            super(itemView);
            this.selectedTick = itemView.findViewById(IdRes.iv_languageselectedtick);
            this.nativeName = itemView.findViewById(IdRes.tv_languagenativename);
            this.container = itemView.findViewById(IdRes.rl_languagedisplayitemcontainer);
            this.listener = listener;
        }

        void bind(Business business)
        {
            this.nativeName.setText(business.getLanguageNativeName());
            // INVISIBLE hides the tick but keeps its space in the layout, so rows keep the same
            // shape whether or not they are selected.
            this.selectedTick.setVisibility(business.getViaName().equalsIgnoreCase
                    (selectedBusiness.getViaName()) ? View.VISIBLE : View.INVISIBLE);
            // The tag and listener are set again on every bind, because a recycled holder may now
            // show a different business.
            container.setTag(business);
            container.setOnClickListener(listener);
        }
    }
}

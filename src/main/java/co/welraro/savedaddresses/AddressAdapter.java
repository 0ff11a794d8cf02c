/*
 * Binds saved addresses to list rows and routes each row's overflow menu to the list view
 * callbacks. The adapter holds the same list reference the activity passes in, so removals made
 * there show here once a notify call follows. Edit and delete look up the address by the holder's
 * adapter position at the moment of the tap, so the right row is used even after earlier removals
 * shifted positions.
 */
package co.welraro.savedaddresses;

import ai.welraro.android.sdk.extensions.data.models.Address;
import ai.welraro.android.sdk.widget.WelraroTextView;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.welraro.R;
import co.welraro.util.AnalyticsTracker;

import com.crashlytics.android.Crashlytics;

import java.util.List;

class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> {

    /**
     * Replaced by setAddresses, which does not notify; callers must notify the adapter themselves.
     */
    private List<Address> addresses;
    /**
     * Receives edit and delete requests from every holder.
     */
    private final AddressPresenter.AddressListView listener;

    class AddressViewHolder extends RecyclerView.ViewHolder {
        WelraroTextView tagView;
        WelraroTextView addressView;
        TextView tagIconView;
        ImageButton optionsButton;

        AddressViewHolder(View itemView) {
            super(itemView);
            tagView = itemView.findViewById(R.id.tag);
            addressView = itemView.findViewById(R.id.address);
            tagIconView = itemView.findViewById(R.id.tag_icon);
            optionsButton = itemView.findViewById(R.id.imageButton_option);

            // Set once per holder, not on each bind, so the listener reads the position when
            // tapped.
            optionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(v);
                }
            });
        }

        private void showPopupMenu(View view) {
            PopupMenu menuPopup = new PopupMenu(view.getContext(), view);
            Menu popupMenu = menuPopup.getMenu();
            // The menu is inflated from menu_item_action on each tap.
            menuPopup.getMenuInflater().inflate(R.menu.menu_item_action, popupMenu);

            menuPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int id = item.getItemId();
                    switch (id) {
                        case R.id.action_edit:
                            // Edit hands off to the view first, then records the tap in analytics
                            // with source Address_List.
                            listener.onEditAddress(addresses.get(getAdapterPosition()));
                            AnalyticsTracker.trackAddress("Edit_Address_Tapped", "Address_List", "-1");
                            return true;
                        case R.id.action_delete:
                            // Delete passes the position as well, so the view can remove that row
                            // once deletion succeeds.
                            listener.onDeleteAddress(addresses.get(getAdapterPosition()), getAdapterPosition());
                            return true;
                        default:
                            // Returning false leaves any other item unhandled.
                            return false;
                    }
                }
            });
            menuPopup.show();
        }
    }

    AddressAdapter(AddressPresenter.AddressListView listener, List<Address> addresses) {
        this.addresses = addresses;
        this.listener = listener;
    }

    @Override
    public AddressAdapter.AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_saved_address, parent, false);
        return new AddressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {
        // Any binding exception is logged to Crashlytics instead of crashing the list. Rows with a
        // null or empty nickname show the address with no tag.
        try {
            String nickname = addresses.get(position).getNickName();
            holder.addressView.setText(addresses.get(position).getDisplayableAddress());
            if (nickname != null && nickname.length() > 0) {
                // Home and Work get dedicated icons with no text; any other nickname shows its
                // first character on a generic background, so Gym shows G.
                switch (nickname) {
                    case "Home":
                        holder.tagIconView.setBackgroundResource(R.drawable.ic_home_colored);
                        holder.tagIconView.setText(null);
                        break;
                    case "Work":
                        holder.tagIconView.setBackgroundResource(R.drawable.ic_work_colored);
                        holder.tagIconView.setText(null);
                        break;
                    default:
                        holder.tagIconView.setBackgroundResource(R.drawable.ic_other_tag_background);
                        holder.tagIconView.setText(nickname.substring(0, 1));
                }

                holder.tagView.setText(addresses.get(position).getNickName());
            } else {
                // All three views are cleared because a recycled holder can still show the
                // previous row's tag.
                holder.tagView.setText("");
                holder.tagIconView.setBackgroundResource(0);
                holder.tagIconView.setText("");
            }
        } catch (Exception e) {
            Crashlytics.log(e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    void setAddresses(List<Address> addresses) {
        this.addresses = addresses;
    }
}

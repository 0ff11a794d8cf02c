/*
 * Dialog that lists the user's active saved addresses plus one extra action row, and reports the
 * choice to the hosting activity. The host must implement AddressListDialogListener, which
 * onAttach captures. onCreateView inflates the layout and wires the views, then asks an
 * AddressPickerPresenter to load addresses; the presenter calls onAddressesLoaded directly when
 * the list is non-empty. Picking an address stores it as the user location in WelraroSingleton,
 * informs the listener and dismisses, and every dismissal is tracked as Blocker_Dismissed.
 */
package ai.welraro.android.sdk.extensions.address;

import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.extensions.ColorResources;
import ai.welraro.android.sdk.extensions.IdResources;
import ai.welraro.android.sdk.extensions.LayoutResources;
import ai.welraro.android.sdk.extensions.data.models.Address;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.messaging.AddressListDialogListener;
import ai.welraro.android.sdk.util.ImageRequest;
import ai.welraro.android.sdk.util.ImageTransform;
import ai.welraro.android.sdk.widget.WelraroTextView;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class SavedAddressDialog extends DialogFragment implements AddressPicker.AddressesLoadedListener {
    private          AddressPicker        presenter;
    private          RecyclerView        recyclerView;
    private          AddressAdapter      adapter;
    private          AddressListDialogListener listener;

    /**
     * Argument keys; the values travel in the fragment arguments Bundle, so they survive fragment
     * recreation.
     */
    private static final String KEY_SPECIAL_RESID = "bundle_args_key_special_item_resid";
    private static final String KEY_IMAGE_URL     = "bundle_args_key_image_url";

    public static void showDialog(int specialItemResId, String imageUrl, FragmentManager manager, String tag) {
        SavedAddressDialog pickerDialog = newInstance(specialItemResId, imageUrl);
        pickerDialog.show(manager, tag);
    }

    /**
     * Packs the action-row label resource and the pin image URL into the arguments; onCreateView
     * reads them back.
     */
    static SavedAddressDialog newInstance(int specialItemResId, String imageUrl) {
        SavedAddressDialog pickerDialog = new SavedAddressDialog();

        Bundle arguments = new Bundle();
        arguments.putInt(KEY_SPECIAL_RESID, specialItemResId);
        arguments.putString(KEY_IMAGE_URL, imageUrl);
        pickerDialog.setArguments(arguments);

        return pickerDialog;
    }

    /**
     * Must run before presenter.loadAddresses, because onAddressesLoaded uses the recyclerView set
     * here.
     */
    void setupViews(View view, final int specialItemResId, String imageUrl) {
        recyclerView = (RecyclerView) view.findViewById(IdResources.recycler_view_savedaddresses);

        ImageView pinView = (ImageView) view.findViewById(IdResources.image_pin);

        // The pin image is requested with the URL as its tag and tinted with
        // welraro_color_primary.
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.setTag(imageUrl);
        builder.setTransformations(ImageTransform.colorFilter(ColorResources.welraro_color_primary));
        ImageLoader.downloadInto(pinView, builder.build());

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        LinearLayout specialActionItem = (LinearLayout) view.findViewById(IdResources.address_picker_pick_location);
        TextView specialTextView = (TextView)view.findViewById(IdResources.special_text);
        // specialItemResId serves both as the row's label string resource and as the value passed
        // back on click, so it has to be a valid string id.
        specialTextView.setText(getString(specialItemResId));
        specialActionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSpecialActionItemSelected(specialItemResId);
            }
        });
    }

    @Override
    public void onAddressesLoaded(List<Address> addresses) {
        // Only the first non-empty list builds the adapter; later calls and empty lists leave the
        // view unchanged.
        if (adapter == null && addresses.size() > 0) {
            // With exactly one address, the list's layout params are replaced by full width and
            // wrap-content height, so the list takes only the height of its single row.
            if (addresses.size() == 1) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                recyclerView.setLayoutParams(params);
            }
            recyclerView.setVisibility(View.VISIBLE);
            adapter = new AddressAdapter(addresses);
            recyclerView.setAdapter(adapter);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Android lifecycle
    ////////////////////////////////////////////////////////////////////////////
    @Override public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement AddressListDialogListener; otherwise the cast fails
            // and is rethrown with the activity's toString in the message.
            listener = (AddressListDialogListener) context;
        } catch (ClassCastException ex) {
            throw new ClassCastException(getActivity().toString() + " must implement Listener");
        }
    }

    @Override public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        // Cancelling, by back or an outside touch, tells the host through onDialogCancelled;
        // onDismiss then also tracks the dismissal.
        listener.onDialogCancelled();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView, which calls loadAddresses on it.
        presenter = new AddressPickerPresenter(this);
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the dialog's title bar; this must be requested before the dialog's content is
        // set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResources.welraro_address_picker, container, false);
        Bundle args = getArguments();

        final int specialItemResId = args.getInt(KEY_SPECIAL_RESID);

        setupViews(view, specialItemResId, args.getString(KEY_IMAGE_URL));
        presenter.loadAddresses();

        return view;
    }

    @Override public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Fires on every dismissal, including after an address is picked and after onPause.
        LocationBlocker.trackAction("Blocker_Dismissed");
    }

    @Override public void onPause() {
        super.onPause();
        // Leaving the screen always closes the dialog, so it does not remain while the host is
        // paused.
        dismiss();
    }

    @Override public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        Window  window = dialog.getWindow();
        if (window != null) {
            // Stretches the window to full width with a height that fits its content; this is done
            // in onResume, once the dialog window exists.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Binds each Address to a row showing its nickname and displayable address.
     */
    private class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> {
        private List<Address> addresses;

        public AddressAdapter(List<Address> addresses) {
            this.addresses = addresses;
        }

        @Override public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new AddressViewHolder(
                    inflater.inflate(LayoutResources.welraro_address_item, parent, false));
        }

        @Override public void onBindViewHolder(AddressViewHolder holder, int position) {
            holder.bind(addresses.get(position));
        }

        @Override public int getItemCount() {
            return addresses.size();
        }

        class AddressViewHolder extends RecyclerView.ViewHolder {
            private WelraroTextView tagText;
            private WelraroTextView addressText;

            public AddressViewHolder(View itemView) {
                super(itemView);
                tagText = (WelraroTextView) itemView.findViewById(IdResources.tag);
                addressText = (WelraroTextView) itemView.findViewById(IdResources.address);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        // Looks up the tapped row's current position and sets that address as the
                        // SDK user location (area, formatted address, latitude, longitude). It
                        // then reports the nickname and displayable address to the host and closes
                        // the dialog.
                        Address address = addresses.get(getAdapterPosition());
                        WelraroSingleton.INSTANCE.setUserLocation(address.getArea(), address.getFormattedAddress(), address.getLatitude(), address.getLongitude());
                        listener.onAddressSelected(address.getNickName(), address.getDisplayableAddress());
                        SavedAddressDialog.this.dismiss();
                    }
                });
            }

            public void bind(Address address) {
                tagText.setText(address.getNickName());
                addressText.setText(address.getDisplayableAddress());
            }
        }
    }
}

/*
 * Shows a confirmation dialog for a created shortcut and reports its dismissal to the hosting
 * activity. The title, description, shortcut name, icon URL and silent-action JSON come from an
 * argument Bundle that showShortcutDialog builds. onViewCreated and onDismiss both read those
 * keys, so the dialog must be created through showShortcutDialog. The icon loads asynchronously
 * and is kept in a field. The listener therefore receives a null bitmap if the dialog is dismissed
 * before loading completes.
 */
package ai.welraro.android.sdk.shortcuts;

import ai.welraro.android.sdk.IdRes;
import ai.welraro.android.sdk.LayoutRes;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.util.ImageRequest;
import ai.welraro.android.sdk.sync.AsyncListener;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

public class ShortcutCreatedDialog extends androidx.fragment.app.DialogFragment implements View.OnClickListener {

    /**
     * Set only when the host context implements ShortcutCreatedListener; otherwise dismissals are
     * not reported to anyone.
     */
    private ShortcutCreatedListener listener;
    /**
     * Holds the icon delivered by the image loader so onDismiss can hand it to the listener; it
     * stays null until the load responds.
     */
    private Bitmap bitmap;

    public interface ShortcutCreatedListener {
        void shortcutCreationDialogDismissed(String silentActionJson, Bitmap bitmap);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ShortcutCreatedListener) {
            listener = (ShortcutCreatedListener) context;
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.welraro_shortcut_created_dialog, container, false);
        // Cancelable means a back press also closes the dialog, which still goes through onDismiss
        // and notifies the listener.
        setCancelable(true);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            // Passes the silent-action JSON stored by showShortcutDialog together with whatever
            // icon has loaded so far.
            listener.shortcutCreationDialogDismissed(getArguments().getString("key_silent_action_json"), bitmap);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        if (window != null) {
            // The window is set to full screen width and content height on every resume, because
            // the dialog window's default size would otherwise apply.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        TextView tvTitle = view.findViewById(IdRes.tv_title);
        TextView tvDesc = view.findViewById(IdRes.tv_description);
        final ImageView ivCreatedShortcutIcon = view.findViewById(IdRes.iv_shortcut_icon);
        ImageView ivCreatedShortcutBackgroundIcon = view.findViewById(IdRes.iv_shortcut_background);
        TextView tvShortcutName = view.findViewById(IdRes.tv_shortcut_name);
        tvTitle.setText(args.getString("key_dialog_title"));
        tvDesc.setText(args.getString("key_dialog_desc"));
        tvShortcutName.setText(args.getString("key_shortcut_name"));
        // The background image is loaded from the ImageLoader URL for the "shortcut_background"
        // key, independent of the arguments.
        ImageLoader.downloadInto(ivCreatedShortcutBackgroundIcon, ImageLoader.getImageUrl("shortcut_background"));
        String shortcutIconUrl = args.getString("key_shortcut_icon_url");
        ImageRequest.Builder requestBuilder = new ImageRequest.Builder();
        // The icon URL from the arguments becomes the request tag, which is what
        // ImageLoader.getBitmap receives to identify the image.
        requestBuilder.setTag(shortcutIconUrl);
        ImageLoader.getBitmap(getContext(), requestBuilder.build(),
                new AsyncListener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        ivCreatedShortcutIcon.setImageBitmap(response);
                        // Storing the bitmap lets a later dismissal report the exact image the
                        // user saw.
                        bitmap = response;
                    }
                });
        // The "got it" view routes to onClick, which dismisses the dialog.
        view.findViewById(IdRes.tv_got_it).setOnClickListener(this);
    }

    @Override
    public void show(androidx.fragment.app.FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, at the cost that the add may be lost on restore.
        ft.commitAllowingStateLoss();
    }

    public static void showShortcutDialog(androidx.appcompat.app.AppCompatActivity activity, String title, String desc, String shortcutName, String shortcutIconUrl, String silentActionJson) {
        ShortcutCreatedDialog dialog = new ShortcutCreatedDialog();
        Bundle args = new Bundle();
        args.putString("key_dialog_title", title);
        args.putString("key_dialog_desc", desc);
        args.putString("key_shortcut_name", shortcutName);
        args.putString("key_shortcut_icon_url", shortcutIconUrl);
        args.putString("key_silent_action_json", silentActionJson);
        dialog.setArguments(args);
        // A fixed tag is used, so every shortcut dialog is added under the same fragment tag.
        dialog.show(activity.getSupportFragmentManager(), "tag_shortcut_dialog");
    }
}

/*
 * Returns the app's Glide request manager for a Context, activity or fragment. Each cast holds
 * only when Glide hands back GlideRequestManager instances.
 */
package co.welraro;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public final class GlideProvider {

    public static GlideRequestManager getGlideApi(Context context) {
        return (GlideRequestManager) com.bumptech.glide.Glide.with(context);
    }

    public static GlideRequestManager getGlideApi(FragmentActivity activity) {
        return (GlideRequestManager) com.bumptech.glide.Glide.with(activity);
    }

    public static GlideRequestManager getGlideApi(Fragment fragment) {
        return (GlideRequestManager) com.bumptech.glide.Glide.with(fragment);
    }
}

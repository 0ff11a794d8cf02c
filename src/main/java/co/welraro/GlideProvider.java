package co.welraro;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Each method casts the returned manager to GlideRequestManager. Any other manager type makes the
 * cast throw ClassCastException.
 */
public final class GlideProvider {

    public static GlideRequestManager getGlideApi(Context context) {
        return (GlideRequestManager) d.b.a.e_2.e(context);
    }

    public static GlideRequestManager getGlideApi(FragmentActivity activity) {
        return (GlideRequestManager) d.b.a.e_2.a(activity);
    }

    public static GlideRequestManager getGlideApi(Fragment fragment) {
        return (GlideRequestManager) d.b.a.e_2.a(fragment);
    }
}

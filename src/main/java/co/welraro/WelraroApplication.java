/*
 * Installs MultiDex once the base context attaches, before BaseApplication.onCreate runs its
 * setup.
 */
package co.welraro;

import android.content.Context;

public class WelraroApplication extends BaseApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        androidx.multidex.MultiDex.install(this);
    }

}

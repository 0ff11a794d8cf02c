/*
 * Base activity that offers a toolbar title setter and, before Lollipop, enables vector drawables
 * loaded from resources. The static block runs once, when the class first loads.
 */
package co.welraro;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import co.welraro.util.DeviceUtils;

public abstract class BaseToolbarActivity extends AppCompatActivity {

    protected Toolbar toolbar;

    static {
        if (!DeviceUtils.isLollipopOrHigher()) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
    }

    public void setToolbarTitle(String title) {
        // The toolbar is looked up lazily on first use, so the layout must contain R.id.toolbar
        // and be set before this is called.
        if (toolbar == null) {
            toolbar = findViewById(R.id.toolbar);
        }
        toolbar.setTitle(title);
    }
}

/*
 * Gives SDK screens shared URL helpers, and makes both the back key and the toolbar home button
 * open the declared parent activity and then finish.
 */
package ai.welraro.android.sdk.util;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

public class BaseActivity extends AppCompatActivity {

    /**
     * True only for a non-null URL that contains none of the listed host names; the check is a
     * plain substring match anywhere in the text.
     */
    protected static boolean isExternalUrl(final String url) {
        return (url != null)
                && !url.contains("sdkvendor.example")
                && !url.contains("sdkvendor-web.example")
                && !url.contains("sdkvendor-mobile.example")
                && !url.contains("sdkvendor-api.example")
                && !url.contains("partner-one.example")
                && !url.contains("partner-two.example");
    }

    protected void setTitleFromUrl(final String url) {
        String[] tokens = url.split("/");
        for (String token : tokens) {
            if (!token.equals("http:") && !token.equals("https:") && !token.equals("")) {
                setTitle(token.replace("www.", ""));
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With no parent declared the intent is null, the NullPointerException is caught, and the
        // activity still finishes.
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        try {
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(upIntent);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so no selection falls through to default handling.
        return true;
    }
}

/*
 * Shows SettingsFragment in the settings container under a toolbar whose home button behaves like
 * back.
 */
package co.welraro.view.activity;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import co.welraro.BaseToolbarActivity;
import co.welraro.R;
import co.welraro.profile.SettingsFragment;

/**
 * Settings details screen activity
 */

public class SettingsActivity extends BaseToolbarActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setToolbarTitle(getResources().getString(R.string.settings));
        // Uses the platform fragment manager, matching the android.app FragmentTransaction. The
        // fragment is replaced on each onCreate, recreation included, so a restored instance is
        // swapped for a new one.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.settings, new SettingsFragment());
        fragmentTransaction.commit();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id){
            // Home is routed through onBackPressed and consumed; every other item goes to the base
            // class.
            case android.R.id.home:
                onBackPressed();
                return true;
            default :
                return super.onOptionsItemSelected(item);

        }

    }
}

/*
 * Runs user sync work on an IntentService: start puts an optional type extra on the intent and
 * onHandleIntent picks the User call from it. TYPE_PUT_ENTERING saves the profile with true and
 * TYPE_SAVE_CURRENT_LOCATION saves the current location.
 */
package co.welraro.sdk.async;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import co.welraro.sdk.user.User;

/**
 * IntentService for syncing user
 */
public class SyncUserService extends IntentService {
    public static int TYPE_PUT_ENTERING = 2;
    private static String KEY_TYPE = "Type";
    public static int TYPE_SAVE_CURRENT_LOCATION = 3;

    public SyncUserService(){
        super("SyncUserService");
    }

    public static void start(Context context, int type) {
        Intent intent = new Intent(context,SyncUserService.class);
        intent.putExtra(KEY_TYPE, type);
        context.startService(intent);
    }
    public static void start(Context context) {
        Intent intent = new Intent(context,SyncUserService.class);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing type reads as 1, and a null intent or any other type falls through to saving
        // the profile with false.
        if(intent != null && intent.getIntExtra(KEY_TYPE,1) == TYPE_PUT_ENTERING)
            User.saveProfileOnServer(true);
        else if(intent != null && intent.getIntExtra(KEY_TYPE,1) == TYPE_SAVE_CURRENT_LOCATION)
            User.saveCurrentLocation();
        else
            User.saveProfileOnServer(false);
    }
}

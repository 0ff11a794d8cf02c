package co.welraro.sdk.arch.tasks;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.widget.Toast;

import co.welraro.sdk.analytics.Analytics;
import co.welraro.sdk.arch.ChatService;
import co.welraro.sdk.common.Constants;
import co.welraro.sdk.user.User;

import java.io.IOException;
import java.util.List;

/**
 * Runs delayed jobs. The backoff methods set an alarm that broadcasts back to this receiver. Each
 * rerun passes the backoff count plus one, so the job can track how many retries have happened.
 */
public class BackoffScheduler extends BroadcastReceiver {

    /**
     * Default Delay Amount
     */
    public static int DEFAULT_DELAY = 10*1000; // initial delay (10 secs)
    /**
     * Intent Action for BackoffScheduler
     */
    private static String INTENT_ACTION = "co.welraro.sdk.arch.BackoffScheduler";
    /**
     * Key for Delay Extra
     */
    private static String KEY_DELAY = "co.welraro.sdk.arch.BackoffScheduler.DELAY";
    /**
     * Key for Job Type Extra
     */
    private static String KEY_JOB_TYPE = "co.welraro.sdk.arch.BackoffScheduler.JOB_TYPE";
    /**
     * Key for Extra Inputs other than Job Type and Delay
     */
    private static String KEY_EXTRA_DATA = "co.welraro.sdk.arch.BackoffScheduler.EXTRA_DATA";
    /**
     * Key for Backoff Count Extra
     */
    private static String KEY_BACKOFF_COUNT = "BACKOFF_COUNT";


    /**
     * Syncs Unread Messages
     */
    public static final int JOB_SYNC_UNREAD = 1;

    /**
     * Resyncs user chat
     */
    public static final int JOB_USER_RESYNC = 2;

    /**
     * Syncs user details
     */
    public static final int JOB_USER_DETAILS_SYNC = 3;

    /**
     * Fetches Form/Automessage details
     */
    public static final int JOB_FORM_AUTOMESSAGE_FETCH = 4;

    /**
     * Finds the address from latitude & longitude using the Geocoder
     */
    public static final int JOB_LOCATION_TO_ADDR = 5;


    /**
     * Backs off an MQTT connection attempt
     */
    public static final int JOB_MQTT_RECONNECT = 6;


    /**
     * Sets an Alarm to rerun a job after the given delay
     *
     * @param context     the context passed from the calling activity/fragment
     * @param delay       delay between successive calls
     * @param backOffNum  number of times backOff is taking place for sync api calls
     * @param jobType     type of job to perform
     *                    Some of the options are {@link #JOB_SYNC_UNREAD} and {@link #JOB_FORM_AUTOMESSAGE_FETCH}
     * @param inputParam  Input string required for fetching the Form/Automessage
     */
    public static void backoffAndRepeat(Context context, int delay, int backOffNum,
                                        int jobType, String inputParam) {

        // The explicit component means only this receiver gets the alarm. The action set next is
        // what onReceive checks before running anything.
        Intent intent = new Intent(context,BackoffScheduler.class);
        intent.setAction(INTENT_ACTION);
        intent.putExtra(KEY_DELAY,delay);
        intent.putExtra(KEY_JOB_TYPE,jobType);
        intent.putExtra(KEY_BACKOFF_COUNT,backOffNum);
        intent.putExtra(KEY_EXTRA_DATA,inputParam);
        intent.addCategory(INTENT_ACTION + "." + jobType);

        // The delay is also the request code. A later call with the same delay, of the same job
        // type, matches this PendingIntent. FLAG_UPDATE_CURRENT then replaces its extras, and set()
        // moves the pending alarm, so only one job per delay value and job type can be waiting.
        PendingIntent pendingIntent = PendingIntent.
                getBroadcast(context, delay,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager)
                context.getSystemService(Context.ALARM_SERVICE);
        // Wall-clock alarm that can wake the device. Changing the system clock shifts when it
        // fires.
        alarm.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis()+delay,
                pendingIntent);
    }


    /**
     * Sets an Alarm to rerun a location job after the given delay
     * Works for {@link #JOB_LOCATION_TO_ADDR} job types
     *
     * @param context     the context passed from the calling activity/fragment
     * @param delay       delay between successive calls
     * @param backOffNum  number of times backOff is taking place for sync api calls
     * @param jobType     type of job to perform
     * @param latitude    Location's Latitude
     * @param longitude   Location's Longitude
     */
    public static void backoffAndRepeatLocation(Context context, int delay, int backOffNum,
                                                int jobType, double latitude, double longitude) {
        Intent intent = new Intent(context,BackoffScheduler.class);
        intent.setAction(INTENT_ACTION);
        intent.putExtra(KEY_DELAY,delay);
        intent.putExtra(KEY_JOB_TYPE,jobType);
        intent.putExtra(KEY_BACKOFF_COUNT,backOffNum);
        // These keys must match the ones read in the JOB_LOCATION_TO_ADDR case of onReceive.
        intent.putExtra("latitude",latitude);
        intent.putExtra("longitude",longitude);

        PendingIntent pendingIntent = PendingIntent.
                getBroadcast(context, delay,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager)
                context.getSystemService(Context.ALARM_SERVICE);
        alarm.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis()+delay,
                pendingIntent);
    }


    /**
     * Method called by the Alarm Manager
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without this exact action are ignored.
        if(intent.getAction() != null) {
            if(intent.getAction().equals(INTENT_ACTION)){
                // An intent with no job type runs as an unread-message sync.
                int jobType = intent.getIntExtra(KEY_JOB_TYPE, JOB_SYNC_UNREAD);
                // Job types with no case here, such as JOB_USER_RESYNC, are received and dropped.
                switch (jobType){
                    case JOB_SYNC_UNREAD:
                        // A missing count reads as 0, so the sync gets 1.
                        ChatService.syncUnreadMessages(intent.getIntExtra(KEY_BACKOFF_COUNT, 0) + 1);
                        break;

                    case JOB_FORM_AUTOMESSAGE_FETCH:
                        int backOffNum = intent.getIntExtra(KEY_BACKOFF_COUNT,0);
                        String taskData = intent.getStringExtra(KEY_EXTRA_DATA);
                        try {
                            // taskData must be a decimal integer string. If it is null or not
                            // numeric, the exception is logged and the job is dropped without
                            // rescheduling.
                            ChatService.getTaskAutoResponse(Integer.parseInt(taskData),backOffNum+1);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            Analytics.onExceptionThrown(e, "Exception while parsing taskData from backoff count");
                        }
                        break;

                    case JOB_LOCATION_TO_ADDR:
                        // A missing coordinate reads as 0.0 and is still looked up.
                        double latitude = intent.getDoubleExtra("latitude",0.0);
                        double longitude = intent.getDoubleExtra("longitude",0.0);
                        Geocoder myLocation = new Geocoder(Constants.getContext());
                        try {
                            // Asks for at most one address. On IOException the job ends with
                            // nothing stored and no retry.
                            List<Address> myList = myLocation.getFromLocation(latitude, longitude, 1);
                            // No address may be known for the location
                            if (myList == null || myList.isEmpty())
                                break;

                            Address address = myList.get(0);
                            StringBuilder addressBuilder = new StringBuilder();
                            for (int i = 0; i <= Math.min(address.getMaxAddressLineIndex(), 3); i++) {
                                String line = address.getAddressLine(i);
                                if (line != null) {
                                    if (addressBuilder.length() > 0)
                                        addressBuilder.append(" ");
                                    addressBuilder.append(line);
                                }
                            }
                            String addressStr = addressBuilder.toString();

                            User.setUserAddress(addressStr);

                        } catch (IOException e) {
                            e.printStackTrace();
                            break;
                        }
                        break;

                    case JOB_MQTT_RECONNECT:
                        // For this job type only a short toast is shown.
                        Toast.makeText(context, "Backing off the connection attempt", Toast.LENGTH_SHORT)
                                .show();
                        break;
                }
            }
        }
    }
}

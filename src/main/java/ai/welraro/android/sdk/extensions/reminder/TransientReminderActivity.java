/*
 * Trampoline activity that starts the SDK if it is not yet initialized and reads the reminder
 * named by the "_id" extra. It opens ReminderCallActivity only when that reminder's next time has
 * come, and always finishes itself. A missing id, a failed init or a reminder not yet due all
 * leave it doing nothing visible.
 */
package ai.welraro.android.sdk.extensions.reminder;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.SdkBaseActivity;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.extensions.data.models.Reminder;
import ai.welraro.android.sdk.extensions.storage.ReminderDao;
import ai.welraro.android.sdk.internal.WelraroUtils;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.util.Date;

public class TransientReminderActivity extends SdkBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!WelraroLib.isInitialized()) {
            // Android requires super.onCreate before finish, so it is called even when init fails.
            if (!WelraroUtils.initWelraroSDK((Application) getApplicationContext())) {
                super.onCreate(savedInstanceState);
                finish();
                return;
            }
        }
        super.onCreate(savedInstanceState);
        int reminderId = getIntent().getIntExtra("_id", -1);
        if (reminderId != -1) {
            DataHelper.getBusiness("reminderschannel");
            Reminder reminder = ReminderDao.getInstance().getReminderById(reminderId);
            Date nextReminderTime = ReminderScheduler.parseDate(reminder.getNextReminderTime());
            // A reminder whose stored next time is still in the future does not open the call
            // screen. For example, an alarm for 09:00 on a reminder since moved to 09:30 does
            // nothing.
            if (nextReminderTime.getTime() <= System.currentTimeMillis()) {
                Intent intent = new Intent(this, ReminderCallActivity.class);
                intent.putExtra("_id", reminderId);
                startActivity(intent);
            }
        }
        finish();
    }
}

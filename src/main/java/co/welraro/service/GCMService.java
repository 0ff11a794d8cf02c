package co.welraro.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import co.welraro.g.g_2;
import co.welraro.receiver.GCMBroadcastReceiver;
import co.welraro.sdk.Welraro;
import co.welraro.sdk.arch.ChatService;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.events.SyncUnreadComplete;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Service that handles messages received through GCM
 */
public class GCMService extends IntentService {

    /**
     * Kept for onEvent, which completes every handled message intent still waiting for the sync.
     */
    final List<Intent> intents = new ArrayList<>();

    public GCMService() {
        super("GCMService");
    }

    public GCMService(String name) {
        super(name);
    }

    /**
     * Handles different types of messages received by GCM
     *
     * @param intent Intent created with the GCM
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Functions.logD(this, "GCM Received");
        Functions.logD(this, "GCM Message received, inside service");
        // A missing extras bundle throws at isEmpty() and ends in the catch below.
        try {
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(GCMService.this);
            String messageType = gcm.getMessageType(intent);
            if (!extras.isEmpty()) { // has effect of unparcelling Bundle
                for (String key : extras.keySet()) {
                    Functions.logD(this,
                            String.format(Locale.ENGLISH, "Key:%s, Value:%s", key, extras.get(key)));
                }
                // Send-error and deleted notices are ignored; only regular messages are handled.
                if (!GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)
                        && !GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                        Functions.logD(this, "GCM Message received, setting up connection");
                        boolean isWzrkAlert;
                        String pushId = null;
                        // Only "true", in any case, gives true; a missing key gives false.
                        try {
                            isWzrkAlert = Boolean.parseBoolean(extras.getString("wzrk_pn"));
                        } catch (Exception e) {
                            com.a.a.a_2.a(e);
                            isWzrkAlert = false;
                        }
                        // push_id is read only for wzrk_pn pushes.
                        if (isWzrkAlert) {
                            pushId = extras.getString("push_id");
                        }
                        // A blank or missing push_id goes through Welraro.handleIfWelraroPush, and
                        // the extras are passed on only when it returns 2.
                        if (pushId == null || pushId.trim().equals("")) {
                            if (Welraro.handleIfWelraroPush(intent) == 2) {
                                g_2.a(this).a(extras);
                            }
                        } else {
                            // Pushes with a push_id fetch their messages by that id.
                            ChatService.getPushMessages(pushId, extras);
                        }

                        synchronized (intents) {
                            intents.add(intent);
                        }
                        // Registers once so onEvent can receive SyncUnreadComplete; the check
                        // stops a second registration on later messages.
                        if (!EventBus.getDefault().isRegistered(this)) {
                            EventBus.getDefault().register(this);
                        }
                        // onEvent releases the wakeful intent once the sync completes.
                        return;
                    }
                }
            }
            GCMBroadcastReceiver.completeWakefulIntent(intent);

        } catch (NullPointerException e) {
            e.printStackTrace();
            GCMBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Releases the waiting wakeful intents only when the sync reports it has completed, then
     * unregisters, as the service has stopped itself by then.
     */
    public void onEvent(SyncUnreadComplete syncUnread) {
        if (syncUnread.complete) {
            synchronized (intents) {
                for (Intent pending : intents) {
                    GCMBroadcastReceiver.completeWakefulIntent(pending);
                }
                intents.clear();
            }
            EventBus.getDefault().unregister(this);
        }
    }
}

/*
 * Static entry points for inbox work, each handing one task to an internal helper. It starts the
 * MQTT connection when a URL is stored, clears one business's chats, fills inbox-row
 * ContentValues, computes date differences, and marks old chats read on a background database
 * task. The class holds no state of its own.
 */
package ai.welraro.android.sdk;

import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionModel;
import ai.welraro.android.sdk.data.local.cache.ChatManager;
import ai.welraro.android.sdk.data.local.db.ChatHelper;
import ai.welraro.android.sdk.internal.ChatDateUtils;
import ai.welraro.android.sdk.internal.DatabaseCallable;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.mqtt.MqttConnection;
import ai.welraro.android.sdk.sync.WelraroAsync;
import ai.welraro.android.sdk.util.ValidationUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class InboxUtils {

    public static void connectMqtt(Context context) {
        String mqttUrl = PrefUtils.getMqttUrl(context);
        MqttConnection mqttConnection = MqttConnection.getInstance(context);
        // Connects only when a non-empty MQTT URL is stored and the connection is not already up,
        // so a call while connected does nothing here. The username is read from prefs at the
        // moment of connecting.
        if (ValidationUtils.notNullNonEmpty(mqttUrl) && !mqttConnection.isConnected()) {
            mqttConnection.connect(PrefUtils.getUsername(context));
        }
    }

    public static void deleteAllChatsWithBusinessId(String businessId) {
        ChatManager.getInstance().clearInbox(businessId);
    }

    /**
     * Both fill methods write into the ContentValues the caller passes in and return nothing. The
     * HSL variant takes a smart-action model, and the non-HSL variant takes raw action params and
     * chat text.
     */
    public static void fillContentValueForInboxTableForHsl(ContentValues contentValues, BaseSmartActionModel smartActionModel, boolean canShowImageAttachment) {
        ChatHelper.putHslLastChat(contentValues, smartActionModel, canShowImageAttachment);
    }

    public static void fillContentValueForInboxTableForNonHsl(List<String> actionParams, ContentValues contentValues, String chatBody, boolean canShowImageAttachment, Context context, boolean imageAttachmentSent) {
        ChatHelper.putLastChatValues(actionParams, contentValues, chatBody, canShowImageAttachment, context, imageAttachmentSent);
    }

    /**
     * The result comes straight from ChatDateUtils, so argument order and rounding follow that
     * helper.
     */
    public static long getTimeDifferenceInDays(long start, long end) {
        return ChatDateUtils.getDaysBetween(start, end);
    }

    public static long getTimeDifferenceInHours(long timestamp) {
        return ChatDateUtils.getHoursSince(timestamp);
    }

    /**
     * Runs on WelraroAsync with a null callback, so the caller gets no signal when marking
     * finishes.
     */
    public static void markAllChatsOlderThanOneHourAsRead() {
        // WelraroAsync supplies the SQLiteDatabase to call(), and the Void result is returned as
        // null because there is nothing to report.
        WelraroAsync.get(new DatabaseCallable<Void>() {
            @Override
            public Void call(SQLiteDatabase db) {
                // Uses the database handle passed in by the async runner instead of opening its
                // own.
                ChatManager.getInstance().markOldChatsRead(db);
                return null;
            }
        }, null);
    }
}

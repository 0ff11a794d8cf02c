/*
 * Receives Firebase push messages and refreshed tokens. A message whose data holds the push-id or
 * source key is passed to the SDK notification manager; any other data payload is read as a deep
 * link, turned into a back stack by DeepLinkNavigator, and shown as a local notification that
 * opens that stack. New non-empty tokens are handed to WelraroLib and logged through StubTracker.
 */
package co.welraro.fcm

import ai.welraro.android.sdk.WelraroLib
import ai.welraro.android.sdk.notification.WelraroNotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import co.welraro.GlideProvider
import co.welraro.R
import co.welraro.analytics.AnalyticsManager2
import co.welraro.deeplink.DeepLinkNavigator
import co.welraro.util.StubTracker
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.concurrent.ExecutionException

/**
 * Routes FCM data messages. SDK messages go to the Welraro notification manager, and all others are
 * treated as deep-link payloads.
 */
class MyFcmListenerService : FirebaseMessagingService() {
    private val pushIdKey = "push_id"
    private val welraroSourceKey = "fromWelraro"
    private val notificationTypeKey = "nt"
    private val notificationMessageKey = "nm"
    private val deeplinkKey = "wzrk_dl"
    private val bigPictureKey = "wzrk_bp"
    /**
     * Every deep-link notification is posted with this one fixed id, so a new one replaces any
     * previous one still on screen rather than stacking.
     */
    private val notificationId = 427845277
    private val logTag = "MyFCMListenerService"

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (remoteMessage != null) {
            val dataBundle = remoteMessage.data
            if (dataBundle != null) {
                // Either key alone is enough to route the message to the SDK, and the deep-link
                // path is then skipped entirely.
                if (dataBundle.containsKey(pushIdKey) || dataBundle.containsKey(welraroSourceKey)) {
                    WelraroNotificationManager.handleNotification(this, dataBundle)
                } else {
                    handleDeeplinkPayload(this, dataBundle)
                }
            }
        }
    }

    override fun onNewToken(token: String) {
        val deviceToken = token ?: ""
        if (deviceToken.isNotEmpty()) {
            WelraroLib.setFcmDeviceToken(applicationContext, deviceToken)
            StubTracker.trackPair(logTag, "Refreshed token: $token")
        }
    }

    private fun handleDeeplinkPayload(context: Context, dataBundle: Map<String, String>) {
        // A missing or null deep-link value becomes an empty string, which leaves path and
        // metaData empty.
        val deepLinkUrl = if (dataBundle.containsKey(deeplinkKey)) dataBundle[deeplinkKey] ?: "" else ""
        var path = ""
        var metaData = ""
        if (deepLinkUrl.isNotEmpty()) {
            Uri.parse(deepLinkUrl)?.let { parsedDeeplink ->
                path = parsedDeeplink.host ?: ""
                // Metadata is read whenever the URL text contains launch_channel anywhere, not
                // only in the host; an exception here is logged and the message is dropped without
                // a notification.
                if (deepLinkUrl.contains("launch_channel")) {
                    try {
                        metaData = parsedDeeplink.getQueryParameter("metadata")
                    } catch (e: UnsupportedOperationException) {
                        AnalyticsManager2.getInstance().analyticsCallback.logException(e)
                        return
                    } catch (e: NullPointerException) {
                        AnalyticsManager2.getInstance().analyticsCallback.logException(e)
                        return
                    }
                }
            }
        }
        // Navigation is built even when path is empty; a null builder means no notification is
        // shown.
        val stackBuilder = DeepLinkNavigator.createDeepLinkStack(this, path, metaData)
        if (stackBuilder != null) {
            val notificationType = dataBundle[notificationTypeKey] ?: ""
            val notificationMessage = dataBundle[notificationMessageKey] ?: ""
            val imageUrl = dataBundle[bigPictureKey] ?: ""
            // Both the type and the message must be present, since they supply the notification
            // title and text; the image is optional.
            if (notificationType.isNotEmpty() && notificationMessage.isNotEmpty()) {
                // Request code 0 with FLAG_UPDATE_CURRENT means a new notification updates the
                // extras of an existing matching PendingIntent instead of creating another.
                val pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
                showNotification(context, notificationMessage, notificationType, imageUrl, pendingIntent)
            }
        }
    }

    private fun showNotification(context: Context, notificationMessage: String, notificationType: String, imageUrl: String, pendingIntent: PendingIntent?) {
        val notificationBuilder = NotificationCompat.Builder(context, context.getString(R.string.welraro_notification_channel_id))
        val largeIcon = BitmapFactory.decodeResource(context.resources, R.mipmap.welraro_icon)
        if (largeIcon != null) {
            notificationBuilder.setLargeIcon(largeIcon)
        }
        if (imageUrl.isNotEmpty()) {
            try {
                // Loads the picture synchronously at its original size
                val request = GlideProvider.getGlideApi(context).asBitmap().load(imageUrl)
                request.dontTransform()
                // get() blocks until Glide finishes loading, so the notification waits for the
                // download; a failed load is logged and the notification is posted without the
                // big-picture style.
                val largeImage = request.submit(Int.MIN_VALUE, Int.MIN_VALUE).get()
                val style = NotificationCompat.BigPictureStyle().also {
                    it.bigPicture(largeImage)
                    it.setBigContentTitle(notificationType)
                    it.setSummaryText(notificationMessage)
                }
                notificationBuilder.setStyle(style)
            } catch (e: InterruptedException) {
                AnalyticsManager2.getInstance().analyticsCallback.logException(e)
            } catch (e: ExecutionException) {
                AnalyticsManager2.getInstance().analyticsCallback.logException(e)
            }
        } else {
            // Without an image, an inbox style shows the message as a single line under the type
            // as the expanded title.
            val style = NotificationCompat.InboxStyle().also {
                it.setBigContentTitle(notificationType)
                it.addLine(notificationMessage)
            }
            notificationBuilder.setStyle(style)
        }
        notificationBuilder.setSmallIcon(R.mipmap.welraro_icon)
        notificationBuilder.setColor(ContextCompat.getColor(context, R.color.welraro_notification_color))
        notificationBuilder.setContentIntent(pendingIntent)
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setContentTitle(notificationType)
        notificationBuilder.setContentText(notificationMessage)
        NotificationManagerCompat.from(context).notify(notificationId, notificationBuilder.build())
    }
}

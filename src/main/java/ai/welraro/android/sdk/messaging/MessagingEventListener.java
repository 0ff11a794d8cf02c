/*
 * Callback that receives the current unread message count as an int.
 */
package ai.welraro.android.sdk.messaging;

import androidx.annotation.Keep;

@Keep
public interface MessagingEventListener {

    void onUnreadMessageCountChanged(int unreadMessageCount);
}

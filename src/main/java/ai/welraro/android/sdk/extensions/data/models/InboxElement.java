/*
 * Marks items that can appear in an inbox list; each one reports through getElementType whether it
 * is a banner (0) or a channel (1).
 */
package ai.welraro.android.sdk.extensions.data.models;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public interface InboxElement {

    int BANNER_TYPE = 0;
    int CHANNEL_TYPE = 1;

    int getElementType();

    @Keep
    @Retention(RetentionPolicy.SOURCE)
    @interface ElementType {
    }
}

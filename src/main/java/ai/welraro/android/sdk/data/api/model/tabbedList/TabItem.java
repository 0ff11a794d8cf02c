/*
 * One entry under a tab, holding display texts, an emoji, an optional information link with its
 * own emoji, a price and a message, all exposed read-only.
 */
package ai.welraro.android.sdk.data.api.model.tabbedList;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class TabItem {
    private String title;
    private String meta;
    private String caption;
    private String emoji;

    @SerializedName("information_emoji")
    private String informationEmoji;

    @SerializedName("information_url")
    private String informationUrl;
    /**
     * A boxed Integer, so a missing price stays null instead of reading 0; unboxing it without a
     * null check throws NullPointerException.
     */
    private Integer price;
    private String message;
    public String getCaption() {
        return caption;
    }

    public String getEmoji() {
        return emoji;
    }

    public String getInformationEmoji() {
        return informationEmoji;
    }

    public String getInformationUrl() {
        return informationUrl;
    }

    public String getMessage() {
        return message;
    }

    public String getMeta() {
        return meta;
    }

    public Integer getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }
}

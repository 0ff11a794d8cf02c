/*
 * Plain data holder for one banner: public fields filled by the constructors, a default flag that
 * starts false, and a static default image path shared by all instances.
 */
package co.welraro.sdk.widget.banner;

public class Banner {
    public int id;
    public String title;
    public String subtitle;
    public String image;
    public String business;
    public String customMessage;
    public boolean isDefault = false;
    public static String defaultBannerImage = "assets://banner.jpg";

    public Banner(int id, String title, String subtitle, String image, String business, String customMessage) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.image = image;
        this.business = business;
        this.customMessage = customMessage;
    }

    /**
     * Shorter form that leaves business and customMessage null.
     */
    public Banner(int id, String title, String subtitle, String image) {
        this(id, title, subtitle, image, null, null);
    }
}

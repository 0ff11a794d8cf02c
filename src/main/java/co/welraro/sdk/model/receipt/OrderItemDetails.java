package co.welraro.sdk.model.receipt;

/**
 * One line of a receipt item group: title, header, body and an optional image. Any that are
 * unset read as null.
 */
public class OrderItemDetails {
    String title, header, body, image_url;

    public String getTitle() {
        return title;
    }

    public String getHeader() {
        return header;
    }

    public String getBody() {
        return body;
    }

    public String getImageUrl() {
        return image_url;
    }
}

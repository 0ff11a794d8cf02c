package co.welraro.sdk.model.banner.source.remote;

import co.welraro.sdk.model.banner.BannerModel;

/**
 * Reply of the banner endpoint: the banner smart action under "data" and whether it is new
 * ("update"). A failed call carries only the error message.
 */
public class BannerServiceResponse {
    private BannerModel data;
    private boolean update;
    private String error;

    public BannerServiceResponse() {
    }

    public BannerModel getData() {
        return data;
    }

    public boolean isUpdate() {
        return update;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}

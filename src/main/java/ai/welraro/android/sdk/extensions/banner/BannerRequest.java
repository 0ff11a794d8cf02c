/*
 * A single blocking fetch of banners with query options, implemented by BannerFetcher; network
 * failures come out as IOException.
 */
package ai.welraro.android.sdk.extensions.banner;

import java.io.IOException;
import java.util.Map;

public interface BannerRequest {
    void execute(Map<String, Object> options) throws IOException;
}

/*
 * Process-wide enum singleton that holds one pending deep-link URI and an enabled flag;
 * AppLifecycleTracker sets the flag when the app returns.
 */
package co.welraro;

import co.welraro.util.StringUtils2;

public enum DeepLinkHolder {

    INSTANCE;

    private String deepLinkUri;
    private boolean enabled;

    public void buildDeepLink(String url, String branchLinkMetadata) {
        if (!StringUtils2.isEmpty(url)) {
            deepLinkUri = "welraro://" + url;
            if (!StringUtils2.isEmpty(branchLinkMetadata)) {
                deepLinkUri += "?metadata=" + branchLinkMetadata;
            }
        }
    }

    public void clearDeepLink() {
        deepLinkUri = null;
    }

    public String getDeepLinkUri() {
        return deepLinkUri;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

// Stand-in for the Branch deep-link SDK's link settings (io.branch.referral.util.LinkProperties).
package io.branch.referral.util;

import java.util.HashMap;

/**
 * Values are stored but, unlike Branch's LinkProperties, nothing here reads them back.
 */
public class LinkProperties {

    private String channel;
    private String feature;
    private String alias;
    private final HashMap<String, String> controlParams = new HashMap<>();

    public LinkProperties setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public LinkProperties setFeature(String feature) {
        this.feature = feature;
        return this;
    }

    public LinkProperties setAlias(String alias) {
        this.alias = alias;
        return this;
    }

    public LinkProperties addControlParameter(String key, String value) {
        controlParams.put(key, value);
        return this;
    }
}

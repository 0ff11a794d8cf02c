package co.welraro.share;

import android.app.Activity;

import co.welraro.sdk.preferences.Preferences;
import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;

/**
 * Creates the app's share links through Branch.
 */
public class ShareLinkHelper {

    private static final String FEATURE_REFERRAL = "referral";

    /**
     * Creates a referral link for the given share channel. The link's alias is the user's
     * referral code, unless withoutAlias is set (used when that alias is already taken, Branch
     * error -105).
     */
    public static void createShareLink(Activity activity, String channel, String text,
                                       Branch.BranchLinkCreateListener listener, boolean withoutAlias) {
        String referralCode = Preferences.getReferralCode();
        BranchUniversalObject universalObject = new BranchUniversalObject()
                .setCanonicalIdentifier("referral/" + referralCode)
                .setContentDescription(text);
        LinkProperties linkProperties = new LinkProperties()
                .setChannel(channel)
                .setFeature(FEATURE_REFERRAL)
                .addControlParameter("referral_code", referralCode);
        if (!withoutAlias) {
            linkProperties.setAlias(referralCode);
        }
        universalObject.generateShortUrl(activity, linkProperties, listener);
    }
}

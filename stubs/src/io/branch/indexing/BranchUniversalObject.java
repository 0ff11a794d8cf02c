// Stand-in for the Branch deep-link SDK's content object (io.branch.indexing.BranchUniversalObject):
// no Branch service can be reached here, so a short link is answered as an offline client
// does, with a BranchError and no URL.
package io.branch.indexing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

public class BranchUniversalObject {

    private String canonicalIdentifier;
    private String contentDescription;

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        this.canonicalIdentifier = canonicalIdentifier;
        return this;
    }

    public BranchUniversalObject setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
        return this;
    }

    public void generateShortUrl(Context context, LinkProperties linkProperties,
                                 final Branch.BranchLinkCreateListener callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onLinkCreate(null,
                            new BranchError("Branch service unreachable", BranchError.ERR_BRANCH_NO_CONNECTIVITY));
                }
            });
        }
    }
}

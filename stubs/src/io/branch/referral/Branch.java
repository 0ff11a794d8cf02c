// Stand-in for the Branch deep-link SDK (io.branch.referral.Branch): no Branch service can be
// reached here, so a session answers with the data of the link it is given, its query parameters
// as the referring params, and with a BranchError only where there is no link.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {

    private static Branch instance;

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public static Branch getInstance(Context context) {
        return getAutoInstance(context);
    }

    public boolean initSession(final BranchReferralInitListener callback, final Uri data, Activity activity) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (data == null) {
                        callback.onInitFinished(new JSONObject(), new BranchError("No link given", BranchError.ERR_BRANCH_INVALID_REQUEST));
                        return;
                    }
                    JSONObject params = new JSONObject();
                    try {
                        for (String name : data.getQueryParameterNames()) {
                            params.put(name, data.getQueryParameter(name));
                        }
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    callback.onInitFinished(params, null);
                }
            });
        }
        return false;
    }
}

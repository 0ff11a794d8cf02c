/*
 * Gson-mapped payload for a native action: a method name with string params, plus a callback
 * template and a callback type. Each getter returns its field unchanged, or null when the key is
 * missing from the JSON.
 */
package ai.welraro.android.sdk.data.api.model;

import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionData;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class NativeActionData implements BaseSmartActionData {

    @SerializedName("callback_template")
    String callbackTemplate;

    @SerializedName("callback_type")
    String callbackType;

    String method;

    List<String> params;

    public String getCallbackTemplate() {
        return callbackTemplate;
    }

    public String getCallbackType() {
        return callbackType;
    }

    public String getMethod() {
        return method;
    }

    public List<String> getParams() {
        return params;
    }
}

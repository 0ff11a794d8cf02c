/*
 * Generic JSON envelope holding a meta object and the list of items of type T.
 */
package ai.welraro.android.sdk.data.api;

import androidx.annotation.Keep;

import com.google.gson.JsonObject;

import java.util.List;

public class ApiResponse<T> {
    @Keep
    JsonObject meta;

    @Keep
    private final List<T> objects = null;

    public List<T> getObjects() {
        return objects;
    }
}

// Stand-in for the Citrus payment SDK's result callback (com.citrus.sdk.Callback).
package com.citrus.sdk;

import com.citrus.sdk.response.CitrusError;

public interface Callback<T> {

    void success(T t);

    void error(CitrusError error);
}

package ai.welraro.android.sdk.util;

import okhttp3.OkHttpClient;

public class ServiceFactory {
    private static volatile retrofit2.Retrofit.Builder retrofitBuilder;

    public static synchronized <S> S createService(Class<S> serviceClass) {
        return createService(serviceClass, HttpClientFactory.createDefaultClient());
    }

    public static synchronized <S> S createService(Class<S> serviceClass, OkHttpClient client) {
        initRetrofit();
        // The base URL is read on each call, since init may set another one (SetEnvironmentActivity).
        retrofitBuilder.baseUrl(AppConfig.getInstance().getBaseUrl()).client(client);
        return retrofitBuilder.build().create(serviceClass);
    }

    private static synchronized void initRetrofit() {
        if (retrofitBuilder == null) {
            retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder();
            builder.baseUrl(AppConfig.getInstance().getBaseUrl());
            builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(AppConfig.getInstance().getGson()));
            retrofitBuilder = builder;
        }
    }

}

package ai.welraro.android.sdk.util;

import okhttp3.OkHttpClient;

public class ServiceFactory {
    private static volatile retrofit2.Retrofit.Builder retrofitBuilder;
    private static String baseUrl;

    public static synchronized <S> S createService(Class<S> serviceClass) {
        return createService(serviceClass, HttpClientFactory.createDefaultClient());
    }

    public static synchronized <S> S createService(Class<S> serviceClass, OkHttpClient client) {
        initRetrofit();
        retrofitBuilder.client(client);
        return retrofitBuilder.build().create(serviceClass);
    }

    private static synchronized void initRetrofit() {
        // Built again when WelraroLib.init was given another base URL (environment switch)
        if (retrofitBuilder == null || !AppConfig.getInstance().getBaseUrl().equals(baseUrl)) {
            baseUrl = AppConfig.getInstance().getBaseUrl();
            retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder();
            builder.baseUrl(baseUrl);
            builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(AppConfig.getInstance().getGson()));
            retrofitBuilder = builder;
        }
    }

}

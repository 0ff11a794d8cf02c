package ai.welraro.android.sdk.util;

import g.x;

public class ServiceFactory {
    private static volatile i.s.b_2 retrofitBuilder;

    public static synchronized <S> S createService(Class<S> serviceClass) {
        return createService(serviceClass, HttpClientFactory.createDefaultClient());
    }

    public static synchronized <S> S createService(Class<S> serviceClass, x client) {
        initRetrofit();
        retrofitBuilder.a(client);
        return retrofitBuilder.a().a(serviceClass);
    }

    private static synchronized void initRetrofit() {
        if (retrofitBuilder == null) {
            i.s.b_2 builder = new i.s.b_2();
            builder.a(AppConfig.getInstance().getBaseUrl());
            builder.a(i.x.a.a_2.a(AppConfig.getInstance().getGson()));
            retrofitBuilder = builder;
        }
    }

}

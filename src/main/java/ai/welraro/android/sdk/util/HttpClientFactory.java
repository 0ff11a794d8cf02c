package ai.welraro.android.sdk.util;

import android.content.Context;

import g.a0;
import g.c0;
import g.x;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

public class HttpClientFactory {

    private static volatile x.b_2 clientBuilder;
    private static RetryInterceptor retryInterceptor;

    public static x createRetryingClient(int maxRetries) {
        if (maxRetries < 0) {
            return createDefaultClient();
        } else {
            return createConfiguredClient(60, 60, maxRetries);
        }

    }

    private synchronized static void initClient() {
        if (clientBuilder == null) {
            final g.i0.a_2 loggingInterceptor = new g.i0.a_2();
            if (AppConfig.getInstance().isDebug()) {
                loggingInterceptor.a(g.i0.a_2.a_3.BODY);
            } else {
                loggingInterceptor.a(g.i0.a_2.a_3.NONE);
            }
            retryInterceptor = new RetryInterceptor();
            clientBuilder = new x.b_2();
            clientBuilder.b(createLoggingInterceptor());
            clientBuilder.a(retryInterceptor);
            // Adds the client and user ids to every request
            clientBuilder.a(new g.u() {
                @Override
                public c0 a(g.u.a_2 chain) throws IOException {
                    final a0 request = chain.j();
                    final a0.a_2 builder = request.f();
                    builder.a("client-id", AppConfig.getInstance().getClientId());
                    String userId = AppConfig.getInstance().getUserId();
                    if (ValidationUtils.notNullNonEmpty(userId)) {
                        builder.a("user-id", userId);

                    }
                    if ("GET".equals(request.e())) {
                        g.t.a_2 builder1 = request.g().i();
                        builder1.b("client_id", AppConfig.getInstance().getClientId());
                        builder.a(builder1.a());
                    }
                    return chain.a(builder.a());
                }
            });
            applyCertificate(clientBuilder, AppConfig.getInstance().getContext());
        }
    }

    public static x createDefaultClient() {
        return createClient(60, 60);
    }

    public static x createPlainClient() {
        x.b_2 builder = new x.b_2();
        builder.b(createLoggingInterceptor());
        return builder.a();
    }

    public static x createClient(int connectionTimeOutInSecond, int readTimeOutInSecond) {
        return createConfiguredClient(connectionTimeOutInSecond, readTimeOutInSecond, 0);
    }

    public static x createConfiguredClient(int connectionTimeOutInSecond, int readTimeOutInSecond, int maxRetries) {

        initClient();

        clientBuilder.a(readTimeOutInSecond, TimeUnit.SECONDS);
        clientBuilder.b(connectionTimeOutInSecond, TimeUnit.SECONDS);
        retryInterceptor.setMaxRetries(maxRetries);

        return clientBuilder.a();
    }

    static g.i0.a_2 createLoggingInterceptor() {
        final g.i0.a_2 loggingInterceptor = new g.i0.a_2();
        if (AppConfig.getInstance().isDebug()) {
            loggingInterceptor.a(g.i0.a_2.a_3.BODY);
        } else {
            loggingInterceptor.a(g.i0.a_2.a_3.NONE);
        }
        return loggingInterceptor;
    }


    private static void applyCertificate(x.b_2 clientBuilder, Context context) {
        g.g_2 certificatePinner = null;
        InputStream inputStream = null;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            inputStream = context.getResources().openRawResource(CertResources.welraro_cert);
            Certificate ca = certificateFactory.generateCertificate(inputStream);

            String hash = g.g_2.a(ca);
            g.g_2.a_2 builder = new g.g_2.a_2();
            builder.a("*.sdkvendor-api.example", hash);
            certificatePinner = builder.a();
        } catch (CertificateException e) {
            // Without a readable certificate the client is built without pinning
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        if (certificatePinner != null) {
            clientBuilder.a(certificatePinner);
        }
    }

}

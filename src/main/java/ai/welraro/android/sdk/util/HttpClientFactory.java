/*
 * Builds OkHttp clients that share one lazily made base builder carrying a logging network
 * interceptor, a header interceptor and certificate pinning. Each configured client copies that
 * base, puts its own RetryInterceptor first and sets its own timeouts, so clients differ only in
 * retries and timeouts. The base reads AppConfig's debug flag and context once, on the first call,
 * so setContext must already have run, and later debug changes do not alter the shared base.
 */
package ai.welraro.android.sdk.util;

import android.content.Context;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

public class HttpClientFactory {

    /**
     * Volatile and assigned only inside the synchronized initClient, so it is built once per
     * process.
     */
    private static volatile OkHttpClient.Builder clientBuilder;

    public static OkHttpClient createRetryingClient(int maxRetries) {
        // Any negative count falls back to the default client, which has zero retries; a count of
        // 0 also means a single attempt.
        if (maxRetries < 0) {
            return createDefaultClient();
        } else {
            return createConfiguredClient(60, 60, maxRetries);
        }

    }

    private synchronized static void initClient() {
        if (clientBuilder == null) {
            final okhttp3.logging.HttpLoggingInterceptor loggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor();
            if (AppConfig.getInstance().isDebug()) {
                loggingInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);
            } else {
                loggingInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.NONE);
            }
            clientBuilder = new OkHttpClient.Builder();
            clientBuilder.addNetworkInterceptor(createLoggingInterceptor());
            // Adds the client and user ids to every request
            clientBuilder.addInterceptor(new okhttp3.Interceptor() {
                @Override
                public Response intercept(okhttp3.Interceptor.Chain chain) throws IOException {
                    final Request request = chain.request();
                    final Request.Builder builder = request.newBuilder();
                    // The client id is read on every request, so a later setClientId also reaches
                    // clients already built; header() replaces any existing value of that name.
                    builder.header("client-id", AppConfig.getInstance().getClientId());
                    String userId = AppConfig.getInstance().getUserId();
                    if (ValidationUtils.notNullNonEmpty(userId)) {
                        builder.header("user-id", userId);

                    }
                    // Only GET requests also carry the id as a client_id query parameter;
                    // addQueryParameter appends, so an existing client_id stays alongside it.
                    if ("GET".equals(request.method())) {
                        okhttp3.HttpUrl.Builder urlBuilder = request.url().newBuilder();
                        urlBuilder.addQueryParameter("client_id", AppConfig.getInstance().getClientId());
                        builder.url(urlBuilder.build());
                    }
                    return chain.proceed(builder.build());
                }
            });
            applyCertificate(clientBuilder, AppConfig.getInstance().getContext());
        }
    }

    public static OkHttpClient createDefaultClient() {
        return createClient(60, 60);
    }

    /**
     * Carries none of the shared headers, retries or pinning, and keeps OkHttp's default timeouts.
     */
    public static OkHttpClient createPlainClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addNetworkInterceptor(createLoggingInterceptor());
        return builder.build();
    }

    public static OkHttpClient createClient(int connectionTimeOutInSecond, int readTimeOutInSecond) {
        return createConfiguredClient(connectionTimeOutInSecond, readTimeOutInSecond, 0);
    }

    public static OkHttpClient createConfiguredClient(int connectionTimeOutInSecond, int readTimeOutInSecond, int maxRetries) {

        initClient();

        // Each client gets its own retry count, ahead of the shared interceptors
        RetryInterceptor retryInterceptor = new RetryInterceptor();
        retryInterceptor.setMaxRetries(maxRetries);
        // Building and reopening the shared builder gives this client its own copy, so adding the
        // retry interceptor here leaves the shared base unchanged.
        OkHttpClient.Builder builder = clientBuilder.build().newBuilder();
        // Index 0 puts retries ahead of the header interceptor, so every retried call passes
        // through it again.
        builder.interceptors().add(0, retryInterceptor);
        builder.readTimeout(readTimeOutInSecond, TimeUnit.SECONDS);
        builder.connectTimeout(connectionTimeOutInSecond, TimeUnit.SECONDS);

        return builder.build();
    }

    static okhttp3.logging.HttpLoggingInterceptor createLoggingInterceptor() {
        final okhttp3.logging.HttpLoggingInterceptor loggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor();
        if (AppConfig.getInstance().isDebug()) {
            loggingInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);
        } else {
            loggingInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.NONE);
        }
        return loggingInterceptor;
    }


    private static void applyCertificate(OkHttpClient.Builder clientBuilder, Context context) {
        okhttp3.CertificatePinner certificatePinner = null;
        InputStream inputStream = null;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // Only CertificateException is caught below; other exceptions raised while opening or
            // reading the resource propagate out of initClient.
            inputStream = context.getResources().openRawResource(CertResources.welraro_cert);
            Certificate ca = certificateFactory.generateCertificate(inputStream);

            String hash = okhttp3.CertificatePinner.pin(ca);
            okhttp3.CertificatePinner.Builder builder = new okhttp3.CertificatePinner.Builder();
            // OkHttp's "*." pattern matches exactly one label, so only direct subdomains of
            // sdkvendor-api.example are pinned and every other host goes unpinned.
            builder.add("*.sdkvendor-api.example", hash);
            certificatePinner = builder.build();
        } catch (CertificateException e) {
            // Without a readable certificate the client is built without pinning
        } finally {
            if (inputStream != null) {
                // Closed in finally so the stream is released even when parsing fails.
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        if (certificatePinner != null) {
            clientBuilder.certificatePinner(certificatePinner);
        }
    }

}

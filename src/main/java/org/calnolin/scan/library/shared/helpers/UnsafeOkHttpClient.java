/*
 * Builds one shared OkHttpClient lazily and hands out either that client or copies derived from
 * it. The shared client speaks only HTTP/1.1 over a TLSv1.3 context from the Conscrypt provider,
 * uses the DEFAULT timeouts, and replays 301 redirects itself. Derived copies add an Authorization
 * header when a token is given. When timeouts are passed, a copy also applies those timeouts and
 * routes network traffic through whatever interceptor was last installed.
 */
package org.calnolin.scan.library.shared.helpers;

import android.text.TextUtils;

import java.io.IOException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.conscrypt.Conscrypt;

public class UnsafeOkHttpClient {

    /**
     * Only 301 is replayed; other redirect codes reach the caller unchanged because
     * followRedirects is off.
     */
    private static final Set<Integer> redirectCodes = Collections.singleton(301);

    /**
     * Created on first use by initializeHttpClient and reused as the base of every derived client.
     */
    private static OkHttpClient HTTP_CLIENT_INSTANCE;


    public static OkHttpClient getUnsafeOkHttpClient() {
        return getUnsafeOkHttpClient(null);
    }

    public static OkHttpClient getUnsafeOkHttpClient(String token) {
        return getUnsafeOkHttpClient(null, token);
    }

    public static OkHttpClient getUnsafeOkHttpClient(final CommunicationTimeouts timeouts, String token) {

        if(HTTP_CLIENT_INSTANCE == null){
            initializeHttpClient();
        }
        // Without timeouts, a non-empty token yields a copy with the auth interceptor, while a
        // null or empty token returns the shared instance itself.
        if(timeouts == null){
            if(TextUtils.isEmpty(token)){
                return HTTP_CLIENT_INSTANCE;
            }
            return HTTP_CLIENT_INSTANCE
                    .newBuilder()
                    .addInterceptor(new AuthenticationInterceptor(token))
                    .build();
        }

        // With timeouts, the auth interceptor is added even for an empty token; in that case it
        // simply passes the request on.
        return  HTTP_CLIENT_INSTANCE
                .newBuilder()
                .addNetworkInterceptor(NETWORK_INTERCEPTOR)
                .connectTimeout(timeouts.getConnectionTimeout().getTimeout(), timeouts.getConnectionTimeout().getTimeUnit())
                .readTimeout(timeouts.getReadTimeout().getTimeout(), timeouts.getReadTimeout().getTimeUnit())
                .writeTimeout(timeouts.getWriteTimeout().getTimeout(), timeouts.getWriteTimeout().getTimeUnit())
                .addInterceptor(new AuthenticationInterceptor(token))
                .build();
    }

    private static void initializeHttpClient() {
        try {
            final TrustManager[] trustManagers = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[0];
                        }
                    }
            };

            // Inserting Conscrypt at position 1 makes it the first provider consulted, so the
            // TLSv1.3 lookup below resolves through it.
            Security.insertProviderAt(Conscrypt.newProvider(), 1);

            SSLContext sslContext = SSLContext.getInstance("TLSv1.3");

            sslContext.init(null, trustManagers, new SecureRandom());
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            final CommunicationTimeouts communicationTimeouts = CommunicationTimeouts.DEFAULT;

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager)trustManagers[0]);
            builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
            builder.connectTimeout(communicationTimeouts.getConnectionTimeout().getTimeout(), communicationTimeouts.getConnectionTimeout().getTimeUnit())
                    .readTimeout(communicationTimeouts.getReadTimeout().getTimeout(), communicationTimeouts.getReadTimeout().getTimeUnit())
                    .writeTimeout(communicationTimeouts.getWriteTimeout().getTimeout(), communicationTimeouts.getWriteTimeout().getTimeUnit());
            builder.addInterceptor(chain -> {
                final Request request    = chain.request();
                final Response response = chain.proceed(request);

                if( ! redirectCodes.contains(response.code())){
                    return response;
                }

                final String locationHeader = response.header("Location");

                if(locationHeader == null)
                    return response;

                final HttpUrl redirectUrl = response.request().url().resolve(locationHeader);
                if(redirectUrl == null)
                    return response;

                response.close();
                return chain.proceed(request.newBuilder().url(redirectUrl).build());
            });
            // Turned off so that OkHttp does not follow redirects itself before this interceptor
            // sees them.
            builder.followRedirects(false);

            HTTP_CLIENT_INSTANCE = builder.build();

        } catch (Exception e) {
            // Any setup failure, such as TLSv1.3 being unavailable, surfaces as an unchecked
            // exception and leaves the shared client null, so the next call tries again.
            throw new RuntimeException(e);
        }

    }

    /**
     * Sets the Authorization header to the raw token value and replaces any existing one. A null
     * or empty token leaves the request untouched.
     */
    private static class AuthenticationInterceptor implements Interceptor {
        private String authToken;

        AuthenticationInterceptor(String token) {
            this.authToken = token;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            final Request request = chain.request();

            if(TextUtils.isEmpty(authToken)){
                return chain.proceed(request);
            }

            final Request authenticatedRequest = request.newBuilder()
                    .header("Authorization", authToken)
                    .build();

            return chain.proceed(authenticatedRequest);
        }
    }

    /**
     * Added only to clients built with explicit timeouts. It reads installedNetworkInterceptor on
     * every request, so an interceptor installed later still applies to clients that were already
     * built.
     */
    private static final Interceptor NETWORK_INTERCEPTOR = chain -> {
        if(UnsafeOkHttpClient.installedNetworkInterceptor != null){
            return UnsafeOkHttpClient.installedNetworkInterceptor.intercept(chain);
        }
        return chain.proceed(chain.request());
    };

    private static Interceptor installedNetworkInterceptor = null;
    /**
     * Passing null turns the extra interception off again for all of those clients.
     */
    public static void installNetworkInterceptor(Interceptor interceptor){
        installedNetworkInterceptor = interceptor;
    }
}

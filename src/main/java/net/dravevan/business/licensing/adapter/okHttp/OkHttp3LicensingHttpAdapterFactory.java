/*
 * Builds adapters whose OkHttpClient takes the proxy and optional basic proxy credentials from
 * NetworkProxy, the four configured timeouts in milliseconds, and the SSL socket factory and trust
 * manager of the injected provider. Each get call reads the server address anew and creates a new
 * client with its own connection pool. That pool is registered to be emptied whenever the provider
 * swaps its trust manager. HTTP logging interceptors are added only when debug logging is enabled
 * at the moment the client is built.
 */
package net.dravevan.business.licensing.adapter.okHttp;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.TimeUnit;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;

import net.dravevan.business.licensing.LicensingProperties;
import net.dravevan.business.licensing.LicensingServerAddressProvider;
import net.dravevan.business.licensing.adapter.okHttp.interceptor.HttpLoggingApplicationInterceptor;
import net.dravevan.business.licensing.adapter.okHttp.interceptor.HttpLoggingNetworkInterceptor;
import net.dravevan.common.network.NetworkProxy;
import net.dravevan.common.network.ProxyCredentials;
import net.dravevan.ssl.SslFactoryProvider;

import okhttp3.Authenticator;
import okhttp3.ConnectionPool;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public final class OkHttp3LicensingHttpAdapterFactory {

    private static final Logger log = LoggerFactory.getLogger(OkHttp3LicensingHttpAdapterFactory.class);

    @NonNull
    private final LicensingProperties properties;
    @NonNull
    private final LicensingServerAddressProvider licensingServerAddressProvider;
    @NonNull
    private final ObjectMapper objectMapper;
    @NonNull
    private final SslFactoryProvider sslFactoryProvider;

    public OkHttp3LicensingHttpAdapter get() {
        return OkHttp3LicensingHttpAdapter.builder()
                .licensingServerAddress(licensingServerAddressProvider.getAddress())
                .objectMapper(objectMapper)
                .okHttpClient(getOkHttpClient())
                .build();
    }

    private OkHttpClient getOkHttpClient() {
        // Each client gets its own pool, so evicting it on a trust-manager swap touches only this
        // client's connections.
        final ConnectionPool connectionPool = new ConnectionPool();

        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .proxy(NetworkProxy.get())
                .proxyAuthenticator(getProxyAuthenticator())
                .connectionPool(connectionPool)
                .connectTimeout(properties.getRestConnectTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(properties.getRestWriteTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(properties.getRestReadTimeout(), TimeUnit.MILLISECONDS)
                .callTimeout(properties.getRestCallTimeout(), TimeUnit.MILLISECONDS)
                .sslSocketFactory(sslFactoryProvider.getSslSocketFactory(), sslFactoryProvider.getTrustManager());

        // This is checked once per client build, so turning on debug logging later adds no
        // interceptors to clients already made.
        if (log.isDebugEnabled()) {
            builder.addInterceptor(new HttpLoggingApplicationInterceptor())
                    .addNetworkInterceptor(new HttpLoggingNetworkInterceptor());
        }

        // pooled connections must not outlive a trust manager swap
        sslFactoryProvider.addTrustManagerSwapListener(connectionPool::evictAll);

        return builder.build();
    }

    private Authenticator getProxyAuthenticator() {
        final ProxyCredentials credentials = NetworkProxy.getCredentials();
        // Without credentials, Authenticator.NONE makes OkHttp give up on a proxy authentication
        // challenge instead of retrying.
        if (credentials == null) {
            return Authenticator.NONE;
        }
        // The header value is computed once here, so credentials changed later in NetworkProxy
        // apply only to clients built afterwards.
        final String credential = Credentials.basic(credentials.getUsername(), credentials.getPassword());
        return (route, response) -> response.request().newBuilder().header("Proxy-Authorization", credential).build();
    }
}

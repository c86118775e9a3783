/*
 * Builds OkHttp-based licensing adapters from the configured timeouts, server address, proxy
 * settings and SSL factory. Each call to get() reads the current server address and creates a new
 * OkHttpClient with its own connection pool. That client uses the global proxy and, if proxy
 * credentials exist, basic proxy authentication. Request and network logging interceptors are
 * added only when debug logging is on. A trust-manager swap listener clears the client's pool so
 * that later connections are opened anew with the current SSL setup.
 */
package software.pritanor.dravevan.licensing.adapter.okHttp;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.TimeUnit;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.DravevanProperties;
import net.dravevan.common.network.NetworkProxy;
import net.dravevan.common.network.ProxyCredentials;
import net.dravevan.ssl.SslFactoryProvider;

import okhttp3.Authenticator;
import okhttp3.ConnectionPool;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;

import software.pritanor.dravevan.licensing.LicensingProperties;
import software.pritanor.dravevan.licensing.adapter.okHttp.interceptor.HttpLoggingApplicationInterceptor;
import software.pritanor.dravevan.licensing.adapter.okHttp.interceptor.HttpLoggingNetworkInterceptor;
import software.pritanor.dravevan.licensing.spi.LicensingServerAddressProvider;

@Slf4j
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public final class OkHttp3LicensingHttpAdapterFactory {

    @NonNull
    private final LicensingProperties properties;

    @NonNull
    private final LicensingServerAddressProvider licensingServerAddressProvider;

    @NonNull
    private final ObjectMapper objectMapper;

    @NonNull
    private final SslFactoryProvider sslFactoryProvider;

    @NonNull
    private final DravevanProperties dravevanProperties;

    /**
     * The address is read from the provider on each call, so a later call picks up a changed
     * address; adapters built earlier keep the old one.
     */
    public OkHttp3LicensingHttpAdapter get() {

        return OkHttp3LicensingHttpAdapter.builder()
                .licensingServerAddress(licensingServerAddressProvider.getAddress())
                .objectMapper(objectMapper)
                .okHttpClient(getOkHttpClient())
                .dravevanProperties(dravevanProperties)
                .build();
    }

    private OkHttpClient getOkHttpClient() {
        // The pool is kept in a local variable so the swap listener below can evict its
        // connections.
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

        // Whether debug logging is on is checked once, when the client is built. Turning debug on
        // later adds no interceptors to an existing client.
        if (log.isDebugEnabled()) {
            builder
                    .addInterceptor(new HttpLoggingApplicationInterceptor())
                    .addNetworkInterceptor(new HttpLoggingNetworkInterceptor());
        }

        // Registers one listener for every client built. When the trust manager is swapped, pooled
        // connections are dropped so they are not reused after the SSL change.
        sslFactoryProvider.addTrustManagerSwapListener(connectionPool::evictAll);
        return builder.build();
    }

    private Authenticator getProxyAuthenticator() {
        ProxyCredentials credentials = NetworkProxy.getCredentials();

        // Without stored credentials the client does not answer proxy authentication challenges.
        if (credentials == null) {
            return Authenticator.NONE;
        }

        // Encoded once, so credentials changed after the client is built are not picked up.
        final String basicAuth = Credentials.basic(credentials.getUsername(), credentials.getPassword());
        // Answers each proxy challenge by resending the failed request with a Proxy-Authorization
        // header added.
        return (route, response) -> response.request()
                .newBuilder()
                .header("Proxy-Authorization", basicAuth)
                .build();

    }
}

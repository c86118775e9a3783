/*
 * Builds a new Apache CloseableHttpClient on each call, using the timeouts from
 * ImportHttpClientProperties as the default request config. When the flag is true, it accepts
 * every server certificate and skips host name checks. It then reads the proxy from NetworkProxy.
 * If that proxy has an address, the client is routed through it, and proxy credentials scoped to
 * that host are added. The caller owns the returned client.
 */
package software.pritanor.dravevan.nms.impl.adapter.importer;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;
import java.util.function.Function;

import javax.net.ssl.SSLContext;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.network.NetworkProxy;
import net.dravevan.common.network.ProxyCredentials;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;

import software.pritanor.dravevan.nms.impl.ImportHttpClientProperties;

@Slf4j
@RequiredArgsConstructor
public class HttpClientFactory implements Function<Boolean, CloseableHttpClient> {

    /**
     * properties for customizing the httpClient
     */
    @NonNull
    private final ImportHttpClientProperties importHttpClientProperties;

    /**
     * Create a new instance of CloseableHttpClient
     *
     * @param skipCertValidation if set to true, ignore the certificate
     * @return newly created instance of CloseableHttpClient
     */
    @Override
    public CloseableHttpClient apply(@NonNull final Boolean skipCertValidation) {
        log.trace("Building HTTP client, skip cert validation '{}'", skipCertValidation);

        // Each timeout is copied unchanged from the properties, so a 0 there leaves that phase
        // (connect, pool lease, socket read) without a limit.
        HttpClientBuilder clientBuilder = HttpClients.custom()
                .setDefaultRequestConfig(RequestConfig.custom()
                        .setConnectTimeout(this.importHttpClientProperties.getConnectionTimeout())
                        .setConnectionRequestTimeout(this.importHttpClientProperties.getConnectionRequestTimeout())
                        .setSocketTimeout(this.importHttpClientProperties.getSocketTimeout())
                        .build());

        // Boolean.TRUE.equals makes only TRUE enter this branch. A null argument has already been
        // rejected by Lombok's @NonNull with a NullPointerException.
        if (Boolean.TRUE.equals(skipCertValidation)) {
            try {
                // The trust strategy returns true for every certificate chain, so any server
                // certificate, self-signed ones included, is accepted.
                final SSLContext sslContext = new SSLContextBuilder()
                        .loadTrustMaterial(null, (certificate, authType) -> true)
                        .build();

                clientBuilder.setSSLContext(sslContext);
                // NoopHostnameVerifier accepts any host name, so the certificate's name does not
                // have to match the requested host.
                clientBuilder.setSSLHostnameVerifier(new NoopHostnameVerifier());

            } catch (final NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
                // On failure only the message is logged. The client is then built without the
                // custom SSL context, so the default certificate and host name checks apply.
                log.error(e.getMessage());
            }
        }

        // Declared outside the if so that the credentials step below can tell whether a proxy
        // address was found.
        HttpHost proxyHost = null;
        final Proxy networkProxy = NetworkProxy.get();
        // For Proxy.NO_PROXY, address() returns null, which skips all proxy configuration below.
        final InetSocketAddress address = (InetSocketAddress) networkProxy.address();
        if (Objects.nonNull(address)) {
            // The proxy type name, such as HTTP, is passed as the scheme, and the address supplies
            // host and port.
            proxyHost = new HttpHost(address.getHostName(), address.getPort(), networkProxy.type().toString());

            // proxyHost stays non-null after this point even when its host name is empty, and the
            // credentials step only checks for null.
            if (StringUtils.isNotEmpty(proxyHost.getHostName())) {
                log.trace("Configuring proxy host '{}'", proxyHost);
                clientBuilder.setProxy(proxyHost);
            }
        }

        final ProxyCredentials proxyCredentials = NetworkProxy.getCredentials();
        if (proxyCredentials != null && proxyHost != null) {
            log.trace("Configuring proxy credentials for user '{}'", proxyCredentials.getUsername());

            // Scoped to the proxy's host and port, so the provider offers these credentials only
            // for authentication challenges from that endpoint.
            AuthScope authScope = new AuthScope(proxyHost);

            UsernamePasswordCredentials usernamePasswordCredentials =
                    new UsernamePasswordCredentials(proxyCredentials.getUsername(), proxyCredentials.getPassword());

            BasicCredentialsProvider basicCredentialsProvider = new BasicCredentialsProvider();
            basicCredentialsProvider.setCredentials(authScope, usernamePasswordCredentials);

            clientBuilder.setDefaultCredentialsProvider(basicCredentialsProvider);
        }

        // Nothing is cached: every call builds and returns a separate client.
        return clientBuilder.build();
    }
}

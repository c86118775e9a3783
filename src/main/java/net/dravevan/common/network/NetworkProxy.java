package net.dravevan.common.network;

import java.net.InetSocketAddress;
import java.net.Proxy;

import org.apache.commons.lang3.StringUtils;

/**
 * The outgoing network proxy, read from the standard JVM proxy system properties
 * ({@code https.proxyHost}/{@code https.proxyPort}, else {@code http.proxyHost}/{@code http.proxyPort})
 * and, for credentials, {@code https.proxyUser}/{@code https.proxyPassword} (else the {@code http.} ones).
 */
public final class NetworkProxy {

    /**
     * @return the configured HTTP proxy, or {@link Proxy#NO_PROXY} (whose address is null) when none is set
     */
    public static Proxy get() {
        final String scheme = StringUtils.isNotEmpty(System.getProperty("https.proxyHost")) ? "https" : "http";
        final String host = System.getProperty(scheme + ".proxyHost");
        if (StringUtils.isEmpty(host)) {
            return Proxy.NO_PROXY;
        }
        final int port = Integer.parseInt(System.getProperty(scheme + ".proxyPort", "80"));
        return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
    }

    /**
     * @return the proxy credentials, or null when no proxy or no proxy user is set
     */
    public static ProxyCredentials getCredentials() {
        final String scheme = StringUtils.isNotEmpty(System.getProperty("https.proxyHost")) ? "https" : "http";
        final String user = System.getProperty(scheme + ".proxyUser");
        if (StringUtils.isEmpty(System.getProperty(scheme + ".proxyHost")) || StringUtils.isEmpty(user)) {
            return null;
        }
        return new ProxyCredentials(user, System.getProperty(scheme + ".proxyPassword", ""));
    }

    private NetworkProxy() {
    }
}

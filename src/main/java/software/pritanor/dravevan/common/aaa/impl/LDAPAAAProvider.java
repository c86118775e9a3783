package software.pritanor.dravevan.common.aaa.impl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.StartTlsRequest;
import javax.naming.ldap.StartTlsResponse;
import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import software.pritanor.dravevan.common.aaa.spi.AAAStorage;
import software.pritanor.dravevan.common.aaa.spi.data.Account;
import software.pritanor.dravevan.common.aaa.spi.data.AuthenticationType;
import software.pritanor.dravevan.common.aaa.spi.data.LDAPConfig;
import software.pritanor.dravevan.common.aaa.spi.data.LDAPSecurity;

/**
 * AAAProvider implementation for LDAP authentication over JNDI. The access user looks the user up
 * under the base DN by the user identifier and the filter, then the found DN is bound with the
 * given password. The connection is secured as the configuration says (none, LDAPS or StartTLS).
 * LDAP keeps no accounting.
 */
@Slf4j
@RequiredArgsConstructor
public class LDAPAAAProvider implements AAAProvider {

    private static final String CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";

    private static final String SOCKET_FACTORY = "java.naming.ldap.factory.socket";

    @NonNull private final AAAStorage storage;

    @Override
    public AuthenticationType getAuthenticationType() {
        return AuthenticationType.LDAP;
    }

    @Override
    public boolean authentication(final Account storedAccount, final String password) {
        return this.authentication(storedAccount.getUsername(), password, false);
    }

    /**
     * @param test <code>true</code> when the stored configuration is being tried out: it is then used
     *             even while LDAP sign-in is disabled
     * @return <code>true</code> if the user was found and bound with the password
     */
    public boolean authentication(final String username, final String password, final boolean test) {
        // The password is logged only as its length.
        log.trace("'{}' authenticating user '{}' with {} character password.", LDAPAAAProvider.class.getSimpleName(), username, password.length());

        // A configuration never saved holds no server address: it is not configured.
        final LDAPConfig config = this.storage.findLdapConfig();
        if (config == null || config.getServerAddress() == null || !(test || config.getEnabled())) {
            log.trace("LDAP is not configured or not enabled. Authentication failed");
            return false;
        }

        // An empty password makes a simple bind anonymous, which a server may accept.
        if (password.isEmpty()) {
            return false;
        }

        try {
            final String userDn = this.findUserDn(config, username);
            if (userDn == null) {
                log.trace("User '{}' not found under '{}'. Authentication failed", username, config.getBaseDn());
                return false;
            }

            this.connect(config, userDn, password).close();
            log.trace("Authentication passed '{}'.", userDn);
            return true;
        } catch (AuthenticationException e) {
            log.debug("LDAP bind refused by '{}' - error '{}'", config.getServerAddress(), e.getMessage());
            return false;
        } catch (NamingException | IOException | GeneralSecurityException e) {
            log.warn("LDAP communication problem with '{}' - error '{}'", config.getServerAddress(), e.getMessage());
            return false;
        }
    }

    /**
     * LDAP keeps no session records.
     */
    @Override
    public void accounting(AccountingType type, String username, String sessionId, AAAProvider provider, long sessionDuration) {
    }

    /**
     * @return DN of the first entry matching the user identifier and the filter, null if none does
     */
    private String findUserDn(final LDAPConfig config, final String username)
            throws NamingException, IOException, GeneralSecurityException {
        final LdapContext context = this.connect(config, config.getAccessUser(), config.getAccessPassword());
        try {
            final SearchControls controls = new SearchControls();
            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            controls.setReturningAttributes(new String[0]);

            // The username is a filter argument, so JNDI escapes it.
            final NamingEnumeration<SearchResult> results =
                    context.search(config.getBaseDn(), this.getSearchFilter(config), new Object[]{username}, controls);

            return results.hasMore() ? results.next().getNameInNamespace() : null;
        } finally {
            context.close();
        }
    }

    /**
     * '(uid={0})', or with a filter '(&amp;(uid={0})(filter))'; the filter may be given with or
     * without its outer parentheses.
     */
    private String getSearchFilter(final LDAPConfig config) {
        final String userFilter = "(" + config.getUserIdentifier() + "={0})";
        if (config.getFilter() == null || config.getFilter().trim().isEmpty()) {
            return userFilter;
        }

        final String filter = config.getFilter().trim();
        return "(&" + userFilter + (filter.startsWith("(") ? filter : "(" + filter + ")") + ")";
    }

    /**
     * Opens a connection secured as configured and binds it with the principal and credentials.
     * With StartTLS the bind happens only after TLS is negotiated on the plain connection.
     */
    private LdapContext connect(final LDAPConfig config, final String principal, final String credentials)
            throws NamingException, IOException, GeneralSecurityException {
        final boolean ldaps = config.getSecurity() == LDAPSecurity.LDAPS;

        final Hashtable<String, Object> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, CONTEXT_FACTORY);
        env.put(Context.PROVIDER_URL, (ldaps ? "ldaps://" : "ldap://") + config.getServerAddress() + ":" + config.getPort());
        if (ldaps && config.getSkipCertCheck()) {
            env.put(SOCKET_FACTORY, TrustingSocketFactory.class.getName());
        }

        final Hashtable<String, Object> bind = new Hashtable<>();
        bind.put(Context.SECURITY_AUTHENTICATION, "simple");
        bind.put(Context.SECURITY_PRINCIPAL, principal);
        bind.put(Context.SECURITY_CREDENTIALS, credentials);

        if (config.getSecurity() != LDAPSecurity.START_TLS) {
            env.putAll(bind);
            return new InitialLdapContext(env, null);
        }

        final LdapContext context = new InitialLdapContext(env, null);
        try {
            final StartTlsResponse tls = (StartTlsResponse) context.extendedOperation(new StartTlsRequest());
            if (config.getSkipCertCheck()) {
                tls.setHostnameVerifier((hostname, session) -> true);
                tls.negotiate(TrustingSocketFactory.create());
            } else {
                tls.negotiate();
            }

            for (String key : bind.keySet()) {
                context.addToEnvironment(key, bind.get(key));
            }
            // binds again on the same, now secured, connection
            context.reconnect(null);
            return context;
        } catch (Exception e) {
            context.close();
            throw e;
        }
    }

    /**
     * TLS socket factory that accepts any server certificate and host name, used when the
     * certificate check is to be skipped. JNDI instantiates it by name through getDefault().
     */
    public static class TrustingSocketFactory extends SSLSocketFactory {

        private final SSLSocketFactory delegate;

        private TrustingSocketFactory(final SSLSocketFactory delegate) {
            this.delegate = delegate;
        }

        public static SocketFactory getDefault() {
            try {
                return create();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        static SSLSocketFactory create() throws GeneralSecurityException {
            final SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{new X509ExtendedTrustManager() {
                @Override public void checkClientTrusted(X509Certificate[] chain, String authType) { }
                @Override public void checkServerTrusted(X509Certificate[] chain, String authType) { }
                @Override public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) { }
                @Override public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) { }
                @Override public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) { }
                @Override public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) { }
                @Override public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            return new TrustingSocketFactory(context.getSocketFactory());
        }

        @Override public String[] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }

        @Override public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }

        @Override public Socket createSocket() throws IOException {
            return delegate.createSocket();
        }

        @Override public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            return delegate.createSocket(socket, host, port, autoClose);
        }

        @Override public Socket createSocket(String host, int port) throws IOException {
            return delegate.createSocket(host, port);
        }

        @Override public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return delegate.createSocket(host, port, localHost, localPort);
        }

        @Override public Socket createSocket(InetAddress host, int port) throws IOException {
            return delegate.createSocket(host, port);
        }

        @Override public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return delegate.createSocket(address, port, localAddress, localPort);
        }
    }
}

/*
 * Holds one SSLFactory whose trust manager can be replaced at runtime, starting with the JDK's
 * trusted certificates. When the external option is on and a folder is set, init starts a
 * CertificateLoader, which calls setCertificates with each new set. The provider then builds a
 * composite of the usable external trust managers plus the JDK defaults, swaps it into the
 * factory, clears cached SSL sessions and notifies registered listeners. destroy stops the loader.
 */
package net.dravevan.ssl;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

import lombok.NonNull;

import net.dravevan.ssl.context.ExternalCertificate;
import net.dravevan.ssl.context.ExternalCertificatesWrapper;
import net.dravevan.ssl.context.SslCertificateException;
import net.dravevan.ssl.context.SslProperties;

import nl.altindag.ssl.SSLFactory;
import nl.altindag.ssl.trustmanager.CompositeX509ExtendedTrustManager;
import nl.altindag.ssl.util.SSLSessionUtils;
import nl.altindag.ssl.util.TrustManagerUtils;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;

public class SslFactoryProvider implements DisposableBean {

    private static final Logger log = LoggerFactory.getLogger(SslFactoryProvider.class);

    private final SslProperties sslProperties;
    private final boolean isProfileActive;
    private final X509ExtendedTrustManager defaultCertificates;
    /**
     * Built once, so callers keep the same socket factory and trust manager while the trust
     * material underneath is swapped.
     */
    private final SSLFactory sslFactory;

    // Callbacks notified after the trust manager has been swapped
    private final Collection<TrustManagerSwapListener> swapListeners = new HashSet<>();

    // Watcher of the external certificate folder, only created in init() when the external-certs profile is active and a folder is set
    private CertificateLoader certificateLoader;

    // Currently loaded external certificates
    private ExternalCertificatesWrapper externalCertificatesWrapper;

    public SslFactoryProvider(SslProperties sslProperties, ExternalCertificatesOption externalCertificatesOption) {
        this.defaultCertificates = TrustManagerUtils.createTrustManagerWithJdkTrustedCertificates();
        this.sslProperties = sslProperties;
        this.isProfileActive = externalCertificatesOption.customCertificatesEnabled();
        // Must come after defaultCertificates is assigned, since createSslFactory reads that
        // field.
        this.sslFactory = createSslFactory();
    }

    public void init() throws SslCertificateException {
        // With the option off or the folder unset, no loader exists and only the JDK trust stays
        // in place; a folder that fails validation makes init throw.
        if (isProfileActive) {
            if (StringUtils.isNotEmpty(sslProperties.getCertFolder())) {
                certificateLoader = new CertificateLoader(sslProperties, this);
                certificateLoader.init();
            } else {
                certificateLoader = null;
            }
        } else {
            certificateLoader = null;
        }
    }

    public SSLSocketFactory getSslSocketFactory() {
        return sslFactory.getSslSocketFactory();
    }

    public X509TrustManager getTrustManager() {
        return sslFactory.getTrustManager()
                .orElseThrow(() -> new RuntimeException("Application is not able to get trustManager"));
    }

    public void addTrustManagerSwapListener(@NonNull TrustManagerSwapListener listener) {
        this.swapListeners.add(listener);
    }

    @Override
    public void destroy() {
        if (certificateLoader != null) {
            certificateLoader.destroy();
        }
    }

    void setCertificates(@NonNull ExternalCertificatesWrapper newExternalCertificatesWrapper) {
        // Logs only when a non-empty set is replaced by an empty one; the first load never logs
        // this.
        if (this.externalCertificatesWrapper != null && !externalCertificatesWrapper.isEmpty() && newExternalCertificatesWrapper.isEmpty()) {
            log.info("All previously loaded certificates are deleted, '{}'", externalCertificatesWrapper.loadedCertsCount());
        }

        this.externalCertificatesWrapper = newExternalCertificatesWrapper;

        log.debug("'{}' certificates unable to load, '{}'", externalCertificatesWrapper.notLoadedCertsCount(), externalCertificatesWrapper.notLoadedCerts(sslProperties.getPasswordDelimiter()));
        log.debug("'{}' certificates loaded, '{}'", externalCertificatesWrapper.loadedCertsCount(), externalCertificatesWrapper.loadedCerts(sslProperties.getPasswordDelimiter()));

        swapTrustManagers();
    }

    private void swapTrustManagers() {
        // Example: of three loaded certificates, one with an exception and one whose trust manager
        // accepts no issuers, only one manager is kept; with the JDK defaults appended, the
        // composite holds two.
        List<X509ExtendedTrustManager> listOfTrustManagers = externalCertificatesWrapper.getCustomCerts()
                .stream()
                .filter(c -> c.getCustomCertificateException() == null)
                .filter(c -> c.getTrustManager() != null
                        && c.getTrustManager().getAcceptedIssuers().length > 0)
                .map(ExternalCertificate::getTrustManager)
                .collect(Collectors.toList());

        // The JDK defaults are in every composite, so removing all external certificates still
        // leaves the public roots trusted.
        listOfTrustManagers.add(defaultCertificates);

        CompositeX509ExtendedTrustManager compositeX509ExtendedTrustManager = new CompositeX509ExtendedTrustManager(listOfTrustManagers);

        TrustManagerUtils.swapTrustManager(getTrustManager(), compositeX509ExtendedTrustManager);
        // Cached sessions were verified under the old trust, so they are dropped to force new
        // handshakes under the new trust manager.
        SSLSessionUtils.invalidateCaches(sslFactory);
        // Listeners run after the swap and the cache reset, on whichever thread called
        // setCertificates.
        swapListeners.forEach(TrustManagerSwapListener::onSwap);
    }

    private SSLFactory createSslFactory() {
        SSLFactory.Builder builder = SSLFactory.builder()
                .withTrustMaterial(defaultCertificates)
                .withSwappableTrustMaterial();

        return builder.build();
    }

    public SslProperties getSslProperties() {
        return sslProperties;
    }

    public boolean isProfileActive() {
        return isProfileActive;
    }
}

/*
 * Wires the licensing Spring beans and picks the licensing client by profile. Without the
 * "offline-licensing" profile, the client talks to the licensing server through an OkHttp adapter
 * built from the bound timeout properties. With that profile, it checks certificates locally,
 * using the repository provider and two time sources. The two client beans carry opposite profile
 * conditions, so exactly one LicensingClient bean is registered. Beans that depend on other beans
 * call their factory methods directly and rely on the configuration proxy to return the shared
 * instances.
 */
package software.pritanor.dravevan.licensing;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

import lombok.RequiredArgsConstructor;

import net.dravevan.DravevanProperties;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.ssl.SslFactoryProvider;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

import software.pritanor.dravevan.licensing.adapter.okHttp.OkHttp3LicensingHttpAdapterFactory;
import software.pritanor.dravevan.licensing.offline.OfflineLicensingClientImpl;
import software.pritanor.dravevan.licensing.offline.certificate.BuildTimeProvider;
import software.pritanor.dravevan.licensing.offline.certificate.CertificateValidationCoordinator;
import software.pritanor.dravevan.licensing.offline.certificate.CertificateVerifier;
import software.pritanor.dravevan.licensing.offline.certificate.CertificateVerifierImpl;
import software.pritanor.dravevan.licensing.offline.certificate.ServerTimeProvider;
import software.pritanor.dravevan.licensing.spi.LicensingClient;
import software.pritanor.dravevan.licensing.spi.LicensingServerAddressProvider;
import software.pritanor.dravevan.licensing.state.LicenseKeyExceptionResolver;

@Configuration
@EnableConfigurationProperties
@RequiredArgsConstructor
public class LicensingConfiguration {

    /**
     * Collaborators injected through the Lombok-generated constructor and handed on to the
     * builders below.
     */
    private final ApplicationContext appContext;
    private final DravevanProperties dravevanProperties;
    private final ObjectMapper objectMapper;
    private final LicensingServerAddressProvider licensingServerAddressProvider;
    private final SslFactoryProvider sslFactoryProvider;
    private final RepositoryProvider repositoryProvider;
    private final ApplicationEventPublisher applicationEventPublisher;

    /**
     * Values are bound from "dravevan.server.licensing". Any that are unset stay 0.
     */
    @Bean
    @ConfigurationProperties("dravevan.server.licensing")
    LicensingProperties licensingProperties() {
        return new LicensingProperties();
    }

    @Bean
    LicenseOperationLock licenseOperationLock() {
        return new LicenseOperationLock();
    }

    /**
     * Online client. The application context is passed as its event publisher, and the adapter is
     * created once, when this bean is built.
     */
    @Bean
    @Profile("!offline-licensing")
    public LicensingClient licensingClient() {
        return LicensingClientImpl.builder()
                .eventPublisher(appContext)
                .licensingHttpAdapter(licensingHttpAdapterFactory().get())
                .licenseKeyExceptionResolver(LicenseKeyExceptionResolver.getInstance())
                .dravevanVersion(dravevanProperties.getVersion())
                .build();
    }

    /**
     * Offline client. It reads license state through the repository provider and checks it with
     * the verifier and coordinator beans defined below.
     */
    @Bean
    @Profile("offline-licensing")
    public LicensingClient offlineLicensingClient() {
        return OfflineLicensingClientImpl.builder()
                .repositoryProvider(repositoryProvider)
                .eventPublisher(applicationEventPublisher)
                .dravevanVersion(dravevanProperties.getVersion())
                .certificateVerifier(certificateVerifier())
                .certificateValidationCoordinator(certificateValidationCoordinator())
                .build();
    }

    @Bean
    @Profile("offline-licensing")
    CertificateValidationCoordinator certificateValidationCoordinator() {
        // Uses a 24-hour duration and the system clock as its time source.
        return new CertificateValidationCoordinator(Duration.of(24, ChronoUnit.HOURS), Instant::now);
    }

    @Bean
    @Profile("offline-licensing")
    public CertificateVerifier certificateVerifier() {
        // The verifier gets two time sources: the current system clock and the build time reported
        // by DravevanProperties.
        final ServerTimeProvider serverTimeProvider = Instant::now;
        final BuildTimeProvider buildTimeProvider = dravevanProperties::getBuildTime;
        return new CertificateVerifierImpl(serverTimeProvider, buildTimeProvider);
    }

    /**
     * licensingProperties() resolves to the bound properties bean, so the HTTP client gets the
     * configured timeouts and not a fresh, all-zero instance.
     */
    @Bean
    OkHttp3LicensingHttpAdapterFactory licensingHttpAdapterFactory() {
        return OkHttp3LicensingHttpAdapterFactory.builder()
                .properties(licensingProperties())
                .licensingServerAddressProvider(this.licensingServerAddressProvider)
                .objectMapper(this.objectMapper)
                .sslFactoryProvider(this.sslFactoryProvider)
                .dravevanProperties(this.dravevanProperties)
                .build();
    }
}

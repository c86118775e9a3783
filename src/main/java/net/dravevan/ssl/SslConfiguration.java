/*
 * Registers an SslFactoryProvider bean built from the bound SslProperties and whichever
 * ExternalCertificatesOption bean exists. The nested configuration supplies that option: it
 * returns true under the "external-certs" profile, and a fallback returns false otherwise.
 */
package net.dravevan.ssl;

import net.dravevan.ssl.context.SslProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@EnableConfigurationProperties(SslProperties.class)
public class SslConfiguration {

    private static final Logger log = LoggerFactory.getLogger(SslConfiguration.class);

    private final SslProperties sslProperties;
    private final ExternalCertificatesOption externalCertificatesOption;

    @Bean
    SslFactoryProvider sslFactoryProvider() {
        // The provider reads the option once in its constructor, so the flag is fixed for the
        // bean's lifetime.
        return new SslFactoryProvider(sslProperties, externalCertificatesOption);
    }

    public SslConfiguration(final SslProperties sslProperties, final ExternalCertificatesOption externalCertificatesOption) {
        this.sslProperties = sslProperties;
        this.externalCertificatesOption = externalCertificatesOption;
    }

    @Configuration
    static class LicensingServerAddressProviderConfiguration {

        private static final Logger log = LoggerFactory.getLogger(LicensingServerAddressProviderConfiguration.class);

        @Bean
        @Profile("external-certs")
        ExternalCertificatesOption customCertificatesOptionEnabled() {
            log.debug("Custom certificate loading is enabled");
            return () -> true;
        }

        @Bean
        @ConditionalOnMissingBean
        ExternalCertificatesOption customCertificatesOptionDisabled() {
            log.debug("Custom certificate loading is disabled");
            return () -> false;
        }
    }
}

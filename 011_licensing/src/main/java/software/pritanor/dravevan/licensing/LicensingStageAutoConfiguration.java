package software.pritanor.dravevan.licensing;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.dravevan.licensing.spi.LicensingServerAddressProvider;

@Configuration
public class LicensingStageAutoConfiguration {

    private static final Logger log = LoggerFactory.getLogger(LicensingStageAutoConfiguration.class);

    private static final String LICENSING_PROD_SERVER_ADDRESS = "https://licensing.vendor.example";

    /**
     * Registered unconditionally whenever this configuration class is loaded.
     */
    @Bean
    LicensingServerAddressProvider prodLicensingServerProvider() {
        log.debug("Configuring 'prod' server address provider");
        // Every call returns the same fixed address; nothing here reads configuration or
        // environment.
        return () -> LICENSING_PROD_SERVER_ADDRESS;
    }
}

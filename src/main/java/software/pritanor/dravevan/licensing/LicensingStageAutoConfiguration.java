package software.pritanor.dravevan.licensing;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.dravevan.licensing.spi.LicensingServerAddressProvider;

@Configuration
public class LicensingStageAutoConfiguration {

    private static final Logger log = LoggerFactory.getLogger(LicensingStageAutoConfiguration.class);

    private static final String LICENSING_PROD_SERVER_ADDRESS = "https://licensing.vendor.example";

    /**
     * Registered unconditionally whenever this configuration class is loaded. The setting
     * 'dravevan.server.licensing.address' points the client at another server; unset, it is the
     * production address.
     */
    @Bean
    LicensingServerAddressProvider prodLicensingServerProvider(
            @Value("${dravevan.server.licensing.address:" + LICENSING_PROD_SERVER_ADDRESS + "}") final String address) {
        log.debug("Configuring 'prod' server address provider");
        // Every call returns the same address, read once from the setting.
        return () -> address;
    }
}

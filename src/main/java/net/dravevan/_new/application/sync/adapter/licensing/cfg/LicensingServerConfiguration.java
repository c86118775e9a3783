/*
 * Spring configuration that exposes the licensing server adapter as a bean, built around the
 * injected licensing client.
 */
package net.dravevan._new.application.sync.adapter.licensing.cfg;

import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.sync.adapter.licensing.LicensingServer;
import net.dravevan._new.application.sync.adapter.licensing.LicensingServerImpl;
import net.dravevan.business.licensing.LicensingClient;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class LicensingServerConfiguration {

    private final LicensingClient licensingClient;


    /**
     * Bean named licensingServer. Spring calls this once for the default singleton scope and
     * injects the result wherever a LicensingServer is required.
     */
    @Bean
    LicensingServer licensingServer() {
        return LicensingServerImpl.builder().
                licensingClient(licensingClient).
                build();
    }

}

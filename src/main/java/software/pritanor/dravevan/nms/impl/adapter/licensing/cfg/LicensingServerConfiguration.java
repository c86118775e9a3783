/*
 * Spring configuration that publishes the LicensingServer bean as a LicensingServerImpl built
 * around the injected LicensingClient; Lombok generates the constructor through which Spring
 * supplies that client.
 */
package software.pritanor.dravevan.nms.impl.adapter.licensing.cfg;

import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.dravevan.licensing.spi.LicensingClient;
import software.pritanor.dravevan.nms.impl.adapter.licensing.LicensingServer;
import software.pritanor.dravevan.nms.impl.adapter.licensing.LicensingServerImpl;

@RequiredArgsConstructor
@Configuration
public class LicensingServerConfiguration {

    private final LicensingClient licensingClient;

    @Bean
    LicensingServer licensingServer() {
        return LicensingServerImpl.builder()
                .licensingClient(licensingClient)
                .build();
    }
}

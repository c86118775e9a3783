/*
 * Spring configuration that exposes a LicensingAdapter bean built around the injected
 * LicensingClient.
 */
package net.dravevan._new.application.zone.use_case;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.zone.adapter.licensing.LicensingAdapter;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.dravevan.licensing.spi.LicensingClient;

@Configuration
@RequiredArgsConstructor
public class LicensingAdapterConfiguration {

    /**
     * Set through the Lombok-generated constructor, which rejects null.
     */
    @NonNull
    private final LicensingClient licensingClient;

    /**
     * Hands the same client reference held here to the new adapter.
     */
    @Bean
    LicensingAdapter licensingAdapter() {
        return new LicensingAdapter(this.licensingClient);
    }
}

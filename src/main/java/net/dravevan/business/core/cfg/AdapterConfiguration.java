/*
 * Registers two Core adapter beans: an embedded adapter assembled through its builder from the
 * injected connection register and request receiver, and a remote adapter created with no
 * dependencies.
 */
package net.dravevan.business.core.cfg;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.core.common.adapter.EmbeddedCoreAdapter;
import net.dravevan.business.core.common.adapter.RemoteCoreAdapter;
import net.dravevan.business.core.common.connection.CoreConnectionRegister;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.core_api.RequestReceiver;

/**
 * Spring {@link Configuration} for Core adapter services.
 *
 */
@Configuration
@RequiredArgsConstructor
public class AdapterConfiguration {

    private final CoreConnectionRegister connectionRegister;

    private final RequestReceiver coreRequestReceiver;

    @Bean
    EmbeddedCoreAdapter embeddedCoreAdapter() {
        // The embedded adapter receives the same connection register bean that other configuration
        // injects, so connections it records are visible application-wide.
        return EmbeddedCoreAdapter.builder()
                .connectionRegister(connectionRegister)
                .coreRequestReceiver(coreRequestReceiver)
                .build();
    }

    @Bean
    RemoteCoreAdapter remoteCoreAdapter() {
        return new RemoteCoreAdapter();
    }
}

/*
 * Spring configuration that builds the DiscoveryAdapter bean from two injected collaborators: the
 * credentials persistence and the discovery backup service.
 */
package net.dravevan._new.infrastructure.core.adapter.cfg;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import net.dravevan._new.application.credentials.adapter.persistence.CredentialsPersistence;
import net.dravevan._new.infrastructure.core.adapter.DiscoveryAdapter;
import net.dravevan.system.service.impl.DiscoveryBackupService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@AllArgsConstructor
public class DiscoveryAdapterConfiguration {

    @NonNull
    private CredentialsPersistence credentialsPersistence;

    @NonNull
    private DiscoveryBackupService discoveryBackupService;

    @Bean
    DiscoveryAdapter discoveryAdapter() {
        return DiscoveryAdapter.builder()
                .credentialsPersistence(credentialsPersistence)
                .discoveryBackupService(discoveryBackupService)
                .build();
    }
}

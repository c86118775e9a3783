/*
 * Spring configuration that wires both sync persistence adapters from one shared repository
 * provider; only the preset adapter also receives the model mapper.
 */
package net.dravevan._new.application.sync.adapter.persistence.cfg;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.sync.adapter.persistence.SyncOperationPersistence;
import net.dravevan._new.application.sync.adapter.persistence.SyncPresetPersistence;
import net.dravevan._new.application.sync.adapter.persistence.impl.SyncOperationPersistenceImpl;
import net.dravevan._new.application.sync.adapter.persistence.impl.SyncPresetPersistenceImpl;
import net.dravevan.business.database.RepositoryProvider;

import org.modelmapper.ModelMapper;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class SyncPersistenceConfiguration {

    @NonNull
    private final RepositoryProvider repoProvider;

    @NonNull
    private final ModelMapper modelMapper;


    /**
     * Registered under the method name importPersistence as the bean name, although its type is
     * SyncOperationPersistence.
     */
    @Bean
    SyncOperationPersistence importPersistence() {
        return SyncOperationPersistenceImpl.builder()
                .repositoryProvider(repoProvider)
                .build();
    }

    @Bean
    SyncPresetPersistence syncPresetPersistence() {
        return SyncPresetPersistenceImpl.builder()
                .mapper(modelMapper)
                .repositoryProvider(repoProvider)
                .build();
    }
}

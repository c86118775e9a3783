/*
 * Spring configuration that receives the tag persistence, event publisher and discovery backup
 * service through its generated constructor, which rejects nulls. It wires these into a
 * TagDeleteUseCaseImpl and exposes it as the TagDeleteUseCase bean.
 */
package net.dravevan._new.application.tag.use_case.tag_delete;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.tag.adapter.persistence.TagPersistence;
import net.dravevan.system.service.impl.DiscoveryBackupService;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class TagDeleteUseCaseConfiguration {

    @NonNull
    private final TagPersistence tagPersistence;

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @NonNull
    private final DiscoveryBackupService discoveryBackupService;

    /**
     * The bean takes its name, deleteTagUseCase, from this method and is typed as the interface,
     * so callers depend only on TagDeleteUseCase.
     */
    @Bean
    TagDeleteUseCase deleteTagUseCase() {
        return TagDeleteUseCaseImpl.builder()
                .tagPersistence(tagPersistence)
                .eventPublisher(eventPublisher)
                .discoveryBackupService(discoveryBackupService)
                .build();
    }
}

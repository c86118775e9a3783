/*
 * Spring configuration that exposes the domain security info lookup as a bean, passing the
 * injected preset persistence into the builder-made implementation.
 */
package net.dravevan._new.application.sync.use_case.domain_security_info_get;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.sync.adapter.persistence.SyncPresetPersistence;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class DomainSecurityInfoGetUseCaseConfiguration {

    @NonNull
    private final SyncPresetPersistence persistence;

    @Bean
    DomainSecurityInfoGetUseCase getSyncPresetSecurityUseCase() {
        // The builder ends in the implementation's constructor, whose @NonNull field makes it
        // throw NullPointerException if persistence is null.
        return DomainSecurityInfoGetUseCaseImpl.builder()
                .persistence(persistence)
                .build();
    }
}

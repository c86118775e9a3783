/*
 * Builds the tag projection use case for Spring: the injected persistence adapter is passed to a
 * TagProjectionUseCaseImpl, exposed under the TagProjectionUseCase interface.
 */
package net.dravevan.service.priv.impl.tag.use_case.cfg;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.service.priv.impl.tag.adapter.persistence.TagProjectionPersistence;
import net.dravevan.service.priv.impl.tag.use_case.TagProjectionUseCase;
import net.dravevan.service.priv.impl.tag.use_case.TagProjectionUseCaseImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class TagProjectionUseCaseConfiguration {

    /**
     * Lombok's generated constructor rejects a null adapter with a NullPointerException, so
     * context startup fails.
     */
    @NonNull
    private final TagProjectionPersistence persistence;

    @Bean
    TagProjectionUseCase tagProjectionUseCase() {
        return new TagProjectionUseCaseImpl(persistence);
    }
}

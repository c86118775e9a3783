/*
 * Exposes the tag-creation use case as a Spring bean. Importing the persistence configuration
 * makes a TagPersistence bean available; that bean and the event publisher arrive through the
 * Lombok-generated constructor and are passed to the implementation's builder.
 */
package net.dravevan._new.application.tag.use_case.tag_create;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.tag.adapter.persistence.TagPersistence;
import net.dravevan._new.application.tag.adapter.persistence.cfg.TagPersistenceConfiguration;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@RequiredArgsConstructor
@Import({ TagPersistenceConfiguration.class })
public class TagCreateUseCaseConfiguration {

    // Lombok @NonNull makes the generated constructor throw NullPointerException if either
    // dependency is null.
    @NonNull
    private final TagPersistence tagPersistence;

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @Bean
    TagCreateUseCase createTagUseCase() {

        return TagCreateUseCaseImpl.builder()
                .tagPersistence(tagPersistence)
                .eventPublisher(eventPublisher)
                .build();
    }

}

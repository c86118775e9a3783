/*
 * Spring configuration that builds the four tag REST controllers from injected use cases and a
 * ModelMapper, and imports TagDomainConfiguration into the same context. Each controller bean is
 * @ConditionalOnMissingBean, so a bean of the same controller type defined elsewhere takes its
 * place. Lombok generates the constructor for the final fields, and @NonNull makes that
 * constructor reject a null dependency.
 */
package net.dravevan._new.application.tag.adapter.web.rest;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.tag.TagDomainConfiguration;
import net.dravevan._new.application.tag.adapter.web.rest.create.TagCreateController;
import net.dravevan._new.application.tag.adapter.web.rest.delete.TagDeleteController;
import net.dravevan._new.application.tag.adapter.web.rest.get.TagGetController;
import net.dravevan._new.application.tag.adapter.web.rest.list.TagsListController;
import net.dravevan._new.application.tag.use_case.tag_create.TagCreateUseCase;
import net.dravevan._new.application.tag.use_case.tag_delete.TagDeleteUseCase;
import net.dravevan._new.application.tag.use_case.tag_get.TagGetUseCase;
import net.dravevan._new.application.tag.use_case.tag_list.TagListUseCase;

import org.modelmapper.ModelMapper;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@RequiredArgsConstructor
@Import({TagDomainConfiguration.class})
public class TagRestConfiguration {

    // Handed only to the get and list controllers, because the create and delete controllers do no
    // model mapping.
    @NonNull
    private final ModelMapper tagModelMapper;

    @NonNull
    private final TagCreateUseCase tagCreateUseCase;

    @NonNull
    private final TagDeleteUseCase tagDeleteUseCase;

    @NonNull
    private final TagGetUseCase tagGetUseCase;

    @NonNull
    private final TagListUseCase tagListUseCase;

    // Skipped when the context already holds a TagCreateController, so only one create endpoint is
    // registered.
    @Bean
    @ConditionalOnMissingBean
    TagCreateController tagCreateController() {
        return TagCreateController.builder()
                .tagCreateUseCase(tagCreateUseCase)
                .build();
    }

    @Bean
    @ConditionalOnMissingBean
    TagDeleteController tagDeleteController() {
        return TagDeleteController.builder()
                .tagDeleteUseCase(tagDeleteUseCase)
                .build();
    }

    @Bean
    @ConditionalOnMissingBean
    TagGetController tagGetController() {
        return TagGetController.builder()
                .tagGetUseCase(tagGetUseCase)
                .modelMapper(tagModelMapper)
                .build();
    }

    @Bean
    @ConditionalOnMissingBean
    TagsListController tagsListController() {
        return TagsListController.builder()
                .tagModelMapper(tagModelMapper)
                .tagListUseCase(tagListUseCase)
                .build();
    }
}

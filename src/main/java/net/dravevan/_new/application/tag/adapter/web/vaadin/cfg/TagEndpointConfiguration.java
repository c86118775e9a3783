/*
 * Spring configuration that assembles the default TagEndpoint. Spring injects the three use cases
 * and a ModelMapper through the Lombok-generated constructor. The factory method passes them to
 * the implementation's builder, with the mapper going to the tagModelMapper slot.
 */
package net.dravevan._new.application.tag.adapter.web.vaadin.cfg;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.tag.adapter.web.vaadin.TagEndpoint;
import net.dravevan._new.application.tag.adapter.web.vaadin.TagEndpointImpl;
import net.dravevan._new.application.tag.use_case.tag_delete.TagDeleteUseCase;
import net.dravevan._new.application.tag.use_case.tag_list.TagListUseCase;
import net.dravevan.service.priv.impl.tag.use_case.TagProjectionUseCase;

import org.modelmapper.ModelMapper;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@RequiredArgsConstructor
@Configuration
public class TagEndpointConfiguration {

    @NonNull
    private final TagProjectionUseCase tagProjectionUseCase;

    @NonNull
    private final TagListUseCase tagListUseCase;

    @NonNull
    private final TagDeleteUseCase tagDeleteUseCase;

    @NonNull
    private final ModelMapper modelMapper;

    /**
     * ConditionalOnMissingBean registers this endpoint only when the context has no other
     * TagEndpoint bean. Another definition can therefore replace it without a conflict. The
     * injected fields must be non-null, or construction fails.
     */
    @Bean
    @ConditionalOnMissingBean
    TagEndpoint tagEndpoint() {
        return TagEndpointImpl.builder()
                .tagProjectionUseCase(tagProjectionUseCase)
                .tagListUseCase(tagListUseCase)
                .tagDeleteUseCase(tagDeleteUseCase)
                .tagModelMapper(modelMapper)
                .build();
    }

}

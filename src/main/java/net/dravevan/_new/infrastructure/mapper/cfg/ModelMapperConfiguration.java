/*
 * Builds one shared ModelMapper bean and then fills it with the type mappings of every feature.
 * The static factory creates the mapper with field-level matching and ambiguity ignored. Spring
 * then injects that mapper into this configuration, and afterPropertiesSet hands it in turn to
 * each feature's static configure method, which registers its mappings on the same instance in
 * place. The groups run in a fixed order: persistence entities first, then the endpoint DTO, then
 * the REST models.
 */
package net.dravevan._new.infrastructure.mapper.cfg;

import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.api_token.adapter.persistence.impl.mapping.ApiTokenEntityMappingConfigurer;
import net.dravevan._new.application.cli_mode_change_password.adapter.persistence.impl.mapping.CliModeChangePasswordEntityMappingConfigurer;
import net.dravevan._new.application.cli_mode_change_password.adapter.web.rest.mapping.CliModeChangePasswordsRestMappingConfigurer;
import net.dravevan._new.application.credentials.adapter.persistence.impl.mapping.CredentialsEntityMappingConfigurer;
import net.dravevan._new.application.credentials.adapter.web.rest.mapping.CredentialsRestMappingConfigurer;
import net.dravevan._new.application.job.use_case.job_status_list.JobStatusListModelMappingConfigurer;
import net.dravevan._new.application.push.adapter.persistence.impl.mapping.PushEntityMappingConfigurer;
import net.dravevan._new.application.push.adapter.web.rest.mapping.PushRestMappingConfigurer;
import net.dravevan._new.application.tag.adapter.persistence.impl.mapping.TagEntityMappingConfigurer;
import net.dravevan._new.application.tag.adapter.web.rest.mapping.TagsRestMappingConfigurer;
import net.dravevan._new.application.tag.adapter.web.vaadin.mapping.TagDtoMappingConfigurer;
import net.dravevan._new.application.zone.adapter.persistence.impl.mapping.ZoneEntityMappingConfigurer;
import net.dravevan._new.application.zone.adapter.web.rest.mapping.ZoneRestMappingConfigurer;

import org.modelmapper.ModelMapper;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class ModelMapperConfiguration implements InitializingBean {

    /**
     * Set through the Lombok-generated constructor; it holds the mapper built by the factory
     * method below, and every configurer call changes this one instance rather than a copy.
     */
    private final ModelMapper modelMapper;

    /**
     * Static, so the mapper exists before this configuration, which configures it, is built.
     */
    @Bean
    public static ModelMapper modelMapper() {
        // Starts from the library defaults; only the field access and ambiguity settings below are
        // changed, so all other matching rules stay as ModelMapper ships them.
        ModelMapper modelMapper = new ModelMapper();
        // The import models (NMS presets, credentials, connection details) have no setters: their
        // fields are matched directly.
        modelMapper.getConfiguration().setFieldMatchingEnabled(true).setFieldAccessLevel(org.modelmapper.config.Configuration.AccessLevel.PRIVATE);
        // A destination property that matches several source properties is left to the explicit
        // mappings and post-converters of the type maps, as the job status one.
        modelMapper.getConfiguration().setAmbiguityIgnored(true);
        return modelMapper;
    }

    /**
     * Runs once, after Spring has set the mapper field, so every configurer sees the
     * already-configured bean rather than null.
     */
    @Override
    public void afterPropertiesSet() {
        // The order of these three calls is the order the groups are registered in; a new
        // feature's mappings go in the group matching its adapter package.
        configureEntityMappings();
        configureEndpointDtoMappings();
        configureRestMappings();
    }

    private void configureEntityMappings() {
        PushEntityMappingConfigurer.configure(modelMapper);
        CredentialsEntityMappingConfigurer.configure(modelMapper);
        CliModeChangePasswordEntityMappingConfigurer.configure(modelMapper);

        ZoneEntityMappingConfigurer.configure(modelMapper);
        TagEntityMappingConfigurer.configure(modelMapper);
        ApiTokenEntityMappingConfigurer.configure(modelMapper);

        // The job status list mapping sits in the entity group although its configurer lives in a
        // use case package, so it is registered before any DTO or REST mapping.
        JobStatusListModelMappingConfigurer.configure(modelMapper);
    }

    private void configureEndpointDtoMappings() {
        TagDtoMappingConfigurer.configure(modelMapper);
    }

    private void configureRestMappings() {
        ZoneRestMappingConfigurer.configure(modelMapper);
        TagsRestMappingConfigurer.configure(modelMapper);
        PushRestMappingConfigurer.configure(modelMapper);
        CredentialsRestMappingConfigurer.configure(modelMapper);
        CliModeChangePasswordsRestMappingConfigurer.configure(modelMapper);
    }
}

/*
 * Spring configuration that builds the six credentials REST controllers, each from the use case it
 * serves. The get and list controllers also receive the shared ModelMapper. It imports the domain
 * configuration so the use cases injected through the Lombok-generated constructor can be
 * resolved, and @NonNull makes that constructor reject a null for any of the seven fields. Each
 * controller bean is @ConditionalOnMissingBean, so an application that defines its own bean of
 * that controller type replaces the one built here.
 */
package net.dravevan._new.application.credentials.adapter.web.rest;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.credentials.CredentialsDomainConfiguration;
import net.dravevan._new.application.credentials.adapter.web.rest.create.CredentialsCreateController;
import net.dravevan._new.application.credentials.adapter.web.rest.delete.CredentialsDeleteController;
import net.dravevan._new.application.credentials.adapter.web.rest.get.CredentialsGetController;
import net.dravevan._new.application.credentials.adapter.web.rest.list.CredentialsListController;
import net.dravevan._new.application.credentials.adapter.web.rest.secured.CredentialsEnableHighSecurityModeController;
import net.dravevan._new.application.credentials.adapter.web.rest.update.CredentialsUpdateDescriptionController;
import net.dravevan._new.application.credentials.use_case.credentials_create.CredentialsCreateUseCase;
import net.dravevan._new.application.credentials.use_case.credentials_delete.CredentialsDeleteUseCase;
import net.dravevan._new.application.credentials.use_case.credentials_get.CredentialsGetUseCase;
import net.dravevan._new.application.credentials.use_case.credentials_list.CredentialsListUseCase;
import net.dravevan._new.application.credentials.use_case.credentials_secured.CredentialsEnableHighSecurityModeUseCase;
import net.dravevan._new.application.credentials.use_case.credentials_update.CredentialsDescriptionUpdateUseCase;

import org.modelmapper.ModelMapper;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({CredentialsDomainConfiguration.class})
@RequiredArgsConstructor
public class CredentialsRestConfiguration {

    // Passed only to the get and list controllers; the create, delete, update and high-security
    // controllers receive just their use case.
    @NonNull
    private final ModelMapper modelMapper;

    @NonNull
    private final CredentialsDeleteUseCase credentialsDeleteUseCase;

    @NonNull
    private final CredentialsDescriptionUpdateUseCase credentialsDescriptionUpdateUseCase;

    @NonNull
    private final CredentialsEnableHighSecurityModeUseCase credentialsEnableHighSecurityModeUseCase;

    @NonNull
    private final CredentialsCreateUseCase credentialsCreateUseCase;

    @NonNull
    private final CredentialsGetUseCase credentialsGetUseCase;

    @NonNull
    private final CredentialsListUseCase credentialsListUseCase;

    // With no attributes, @ConditionalOnMissingBean matches on the method's return type, so any
    // existing CredentialsDeleteController bean suppresses this one.
    @Bean
    @ConditionalOnMissingBean
    CredentialsDeleteController credentialsDeleteController() {
        return CredentialsDeleteController.builder()
                .credentialsDeleteUseCase(credentialsDeleteUseCase)
                .build();
    }

    // The bean name comes from the method name, so this controller is registered as
    // credentialsUpdateController and not under its class name; lookups by name must use that.
    @Bean
    @ConditionalOnMissingBean
    CredentialsUpdateDescriptionController credentialsUpdateController() {
        return CredentialsUpdateDescriptionController.builder()
                .credentialsDescriptionUpdateUseCase(credentialsDescriptionUpdateUseCase)
                .build();
    }

    @Bean
    @ConditionalOnMissingBean
    CredentialsEnableHighSecurityModeController credentialsEnableHighSecurityModeController() {
        return CredentialsEnableHighSecurityModeController.builder()
                .credentialsEnableHighSecurityModeUseCase(credentialsEnableHighSecurityModeUseCase)
                .build();
    }

    @Bean
    @ConditionalOnMissingBean
    CredentialsCreateController credentialsCreateController() {
        // Controllers are built through their builders because their constructors are
        // package-private; a null use case fails at build() through the @NonNull check.
        return CredentialsCreateController.builder()
                .credentialsCreateUseCase(credentialsCreateUseCase)
                .build();
    }

    @Bean
    @ConditionalOnMissingBean
    CredentialsGetController credentialsGetController() {
        // Both the mapper and the use case must be set, or build() fails on the null check.
        return CredentialsGetController.builder()
                .credentialsModelMapper(modelMapper)
                .credentialsGetUseCase(credentialsGetUseCase)
                .build();
    }

    @Bean
    @ConditionalOnMissingBean
    CredentialsListController credentialsListController() {
        return CredentialsListController.builder()
                .credentialsModelMapper(modelMapper)
                .credentialsListUseCase(credentialsListUseCase)
                .build();
    }

}

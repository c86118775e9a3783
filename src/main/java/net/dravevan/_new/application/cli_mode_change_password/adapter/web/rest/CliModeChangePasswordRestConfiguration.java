/*
 * Spring configuration that imports the domain configuration and builds one REST controller bean
 * for each of six change-password use cases. The ModelMapper and the use cases arrive through the
 * Lombok-generated constructor for the final fields. Lombok's @NonNull puts null checks in that
 * constructor, so a missing dependency fails at construction time. Every bean method is marked
 * @ConditionalOnMissingBean, so a bean of the same controller type that is already defined takes
 * its place. Only the list and get controllers receive the shared ModelMapper.
 */
package net.dravevan._new.application.cli_mode_change_password.adapter.web.rest;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.cli_mode_change_password.CliModeChangePasswordDomainConfiguration;
import net.dravevan._new.application.cli_mode_change_password.adapter.web.rest.create.CliModeChangePasswordCreateController;
import net.dravevan._new.application.cli_mode_change_password.adapter.web.rest.delete.CliModeChangePasswordDeleteController;
import net.dravevan._new.application.cli_mode_change_password.adapter.web.rest.get.CliModeChangePasswordGetController;
import net.dravevan._new.application.cli_mode_change_password.adapter.web.rest.list.CliModeChangePasswordListController;
import net.dravevan._new.application.cli_mode_change_password.adapter.web.rest.secured.CliModeChangePasswordHighSecurityModeController;
import net.dravevan._new.application.cli_mode_change_password.adapter.web.rest.update.CliModeChangePasswordUpdateDescriptionController;
import net.dravevan._new.application.cli_mode_change_password.use_case.cli_create.CliModeChangePasswordCreateUseCase;
import net.dravevan._new.application.cli_mode_change_password.use_case.cli_delete.CliModeChangePasswordDeleteUseCase;
import net.dravevan._new.application.cli_mode_change_password.use_case.cli_get.CliModeChangePasswordGetUseCase;
import net.dravevan._new.application.cli_mode_change_password.use_case.cli_list.CliModeChangePasswordListUseCase;
import net.dravevan._new.application.cli_mode_change_password.use_case.cli_secured.CliModeChangePasswordEnableHighSecurityModeUseCase;
import net.dravevan._new.application.cli_mode_change_password.use_case.cli_update.CliModeChangePasswordUpdateDescriptionUseCase;

import org.modelmapper.ModelMapper;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(CliModeChangePasswordDomainConfiguration.class)
@Slf4j
@RequiredArgsConstructor
public class CliModeChangePasswordRestConfiguration {

    /**
     * Shared mapper, passed only to the list and get controllers through their cliModelMapper
     * builder property.
     */
    @NonNull
    private final ModelMapper modelMapper;

    @NonNull
    private final CliModeChangePasswordCreateUseCase cliModeChangePasswordCreateUseCase;

    @NonNull
    private final CliModeChangePasswordUpdateDescriptionUseCase cliModeChangePasswordUpdateDescriptionUseCase;

    @NonNull
    private final CliModeChangePasswordEnableHighSecurityModeUseCase cliModeChangePasswordEnableHighSecurityModeUseCase;

    @NonNull
    private final CliModeChangePasswordDeleteUseCase cliModeChangePasswordDeleteUseCase;

    @NonNull
    private final CliModeChangePasswordListUseCase cliModeChangePasswordListUseCase;

    @NonNull
    private final CliModeChangePasswordGetUseCase cliModeChangePasswordGetUseCase;

    /**
     * Skipped when a CliModeChangePasswordCreateController bean already exists; the same condition
     * guards each controller below.
     */
    @Bean
    @ConditionalOnMissingBean
    CliModeChangePasswordCreateController cliModeChangePasswordCreateController() {

        return CliModeChangePasswordCreateController.builder()
                .useCase(cliModeChangePasswordCreateUseCase)
                .build();
    }

    @Bean
    @ConditionalOnMissingBean
    CliModeChangePasswordUpdateDescriptionController cliModeChangePasswordUpdateDescriptionController() {

        return CliModeChangePasswordUpdateDescriptionController.builder()
                .useCase(cliModeChangePasswordUpdateDescriptionUseCase)
                .build();
    }

    /**
     * The bean name comes from this method name, which does not follow the pattern of the other
     * methods. This builder also takes a use-case property with a different name from the other
     * controllers' useCase.
     */
    @Bean
    @ConditionalOnMissingBean
    CliModeChangePasswordHighSecurityModeController cliModePasswordHighSecurityModeController() {

        return CliModeChangePasswordHighSecurityModeController.builder()
                .cliModeChangePasswordEnableHighSecurityModeUseCase(cliModeChangePasswordEnableHighSecurityModeUseCase)
                .build();
    }

    @Bean
    @ConditionalOnMissingBean
    CliModeChangePasswordDeleteController cliModeChangePasswordDeleteController() {

        return CliModeChangePasswordDeleteController.builder()
                .useCase(cliModeChangePasswordDeleteUseCase)
                .build();
    }

    /**
     * The list and get controllers are the only ones that receive the ModelMapper, so only they
     * can map use-case results into response shapes with it.
     */
    @Bean
    @ConditionalOnMissingBean
    CliModeChangePasswordListController cliModeChangePasswordListController() {

        return CliModeChangePasswordListController.builder()
                .cliModelMapper(modelMapper)
                .useCase(cliModeChangePasswordListUseCase)
                .build();
    }

    @Bean
    @ConditionalOnMissingBean
    CliModeChangePasswordGetController cliModeChangePasswordGetController() {

        return CliModeChangePasswordGetController.builder()
                .cliModelMapper(modelMapper)
                .useCase(cliModeChangePasswordGetUseCase)
                .build();
    }
}

/*
 * Assembles the push REST layer as Spring beans. The domain configuration is imported, and the
 * model mapper and the two use cases arrive through the generated constructor. Each controller is
 * then built through its builder from those dependencies. Both bean methods back off when a bean
 * of the controller's type already exists.
 */
package net.dravevan._new.application.push.adapter.web.rest;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.push.PushDomainConfiguration;
import net.dravevan._new.application.push.adapter.web.rest.get_op_result.PushOperationResultGetController;
import net.dravevan._new.application.push.adapter.web.rest.operation_start_custom.RunCustomPushController;
import net.dravevan._new.application.push.use_case.operation_start_custom.RunCustomPushUseCase;
import net.dravevan._new.application.push.use_case.preset_get_result.PushOperationResultGetUseCase;

import org.modelmapper.ModelMapper;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@AllArgsConstructor
@Import(PushDomainConfiguration.class)
@Slf4j
public class PushRestConfiguration {

    @NonNull
    private final ModelMapper modelMapper;

    @NonNull
    private final PushOperationResultGetUseCase pushOperationResultGetUseCase;

    @NonNull
    private final RunCustomPushUseCase runCustomPushUseCase;

    @Bean
    @ConditionalOnMissingBean
    PushOperationResultGetController pushOperationResultGetController() {
        return PushOperationResultGetController.builder()
                .pushOperationModelMapper(this.modelMapper)
                .pushOperationResultGetUseCase(this.pushOperationResultGetUseCase)
                .build();
    }

    /**
     * Only the use case is passed in, because this controller needs no mapper.
     */
    @Bean
    @ConditionalOnMissingBean
    RunCustomPushController customPushOperationRunController(){
        return RunCustomPushController.builder()
                .useCase(runCustomPushUseCase)
                .build();
    }

}

/*
 * Registers the use case that analyses an output group's possible device targets as a Spring bean,
 * backed by the injected push persistence.
 */
package net.dravevan._new.application.push.use_case.cfg;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan._new.application.push.use_case.device_analyse_target.AnalyseOutputGroupPossibleDeviceTargetsUseCase;
import net.dravevan._new.application.push.use_case.device_analyse_target.AnalyseOutputGroupPossibleDeviceTargetsUseCaseImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class AnalyseOutputGroupDevicesUseCaseConfiguration {

    /**
     * Lombok puts a null check for this field into the generated constructor, so a missing
     * persistence fails at construction.
     */
    @NonNull
    private final PushPersistence pushPersistence;

    /**
     * The bean is named after this method, analyseOutputGroupDevicesUseCase, not after the
     * returned type. Lookups by name must use the method name.
     */
    @Bean
    AnalyseOutputGroupPossibleDeviceTargetsUseCase analyseOutputGroupDevicesUseCase() {
        return AnalyseOutputGroupPossibleDeviceTargetsUseCaseImpl.builder()
                .pushPersistence(pushPersistence)
                .build();
    }
}

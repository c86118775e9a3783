/*
 * Spring configuration that exposes the domain security info use case as a bean, built around the
 * injected sync preset persistence.
 */
package software.pritanor.dravevan.nms.impl.use_case.domain_security_info_get;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.dravevan.nms.impl.adapter.persistence.SyncPresetPersistence;
import software.pritanor.dravevan.nms.spi.use_case.domain_security_info_get.DomainSecurityInfoGetUseCase;

@Configuration
@RequiredArgsConstructor
public class DomainSecurityInfoGetUseCaseConfiguration {

    @NonNull
    private final SyncPresetPersistence persistence;

    /**
     * The NonNull field in the implementation makes the builder fail at bean creation if the
     * persistence is missing.
     */
    @Bean
    DomainSecurityInfoGetUseCase getSyncPresetSecurityUseCase() {
        return DomainSecurityInfoGetUseCaseImpl.builder()
                .persistence(persistence)
                .build();
    }

}

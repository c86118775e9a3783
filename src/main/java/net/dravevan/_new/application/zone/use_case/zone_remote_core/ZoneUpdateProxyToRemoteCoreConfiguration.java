/*
 * Spring configuration that builds the zone update proxy use case from five injected collaborators
 * and exposes it as a bean; Spring injects the collaborators through the generated constructor.
 */
package net.dravevan._new.application.zone.use_case.zone_remote_core;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.zone.adapter.licensing.LicensingAdapter;
import net.dravevan._new.application.zone.adapter.persistence.ZonePersistence;
import net.dravevan._new.application.zone.use_case.LicensingAdapterConfiguration;
import net.dravevan.business.core.CoreApi;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

import software.pritanor.tcp.security.AccessKeyFactory;

@Configuration
@Import(LicensingAdapterConfiguration.class)
@RequiredArgsConstructor
public class ZoneUpdateProxyToRemoteCoreConfiguration {

    @NonNull private final ZonePersistence persistence;
    @NonNull private final CoreApi coreApi;
    @NonNull private final ApplicationEventPublisher eventPublisher;
    @NonNull private final LicensingAdapter licensingAdapter;
    @NonNull private final AccessKeyFactory accessKeyFactory;

    @Bean
    ZoneUpdateProxyToRemoteCoreUseCase zoneProxyToRemoteUseCase() {
        // The bean is typed as the use-case interface and named after this method, and the builder
        // receives every field.
        return ZoneUpdateProxyToRemoteCoreUseCaseImpl
            .builder()
            .persistence(persistence)
            .coreApi(coreApi)
            .eventPublisher(eventPublisher)
            .licensingAdapter(licensingAdapter)
            .accessKeyFactory(accessKeyFactory)
            .build();
    }
}

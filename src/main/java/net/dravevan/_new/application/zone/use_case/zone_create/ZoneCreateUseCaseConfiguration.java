/*
 * Spring configuration that receives the zone persistence, event publisher, core API, access key
 * factory and licensing adapter by constructor injection. It passes them into
 * ZoneCreateUseCaseImpl's builder to expose a single ZoneCreateUseCase bean, and imports
 * LicensingAdapterConfiguration alongside itself.
 */
package net.dravevan._new.application.zone.use_case.zone_create;

import lombok.NonNull;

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
@Import({LicensingAdapterConfiguration.class})
public class ZoneCreateUseCaseConfiguration {

    @NonNull
    private final ZonePersistence persistence;

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @NonNull
    private final CoreApi coreApi;

    @NonNull
    private final AccessKeyFactory accessKeyFactory;

    @NonNull
    private final LicensingAdapter licensingAdapter;

    // Lombok's @NonNull on each parameter adds a check that throws NullPointerException for a null
    // argument. The stored references are handed as they are to the use case, so it shares these
    // same collaborator instances.
    public ZoneCreateUseCaseConfiguration(@NonNull final ZonePersistence persistence,
                                          @NonNull final ApplicationEventPublisher eventPublisher,
                                          @NonNull final CoreApi coreApi,
                                          @NonNull final AccessKeyFactory accessKeyFactory,
                                          @NonNull final LicensingAdapter licensingAdapter) {
        this.persistence = persistence;
        this.eventPublisher = eventPublisher;
        this.coreApi = coreApi;
        this.accessKeyFactory = accessKeyFactory;
        this.licensingAdapter = licensingAdapter;
    }

    // The bean takes the method name createZoneUseCase and is typed as the ZoneCreateUseCase
    // interface, so injection points depend on that interface rather than on the implementation
    // class.
    @Bean
    ZoneCreateUseCase createZoneUseCase() {
        return ZoneCreateUseCaseImpl.builder()
                .persistence(this.persistence)
                .eventPublisher(this.eventPublisher)
                .coreApi(this.coreApi)
                .licensingAdapter(this.licensingAdapter)
                .accessKeyFactory(this.accessKeyFactory)
                .build();
    }
}

/*
 * Spring configuration that builds the single SyncEndpoint bean for the Vaadin web adapter out of
 * eight use-case ports. Lombok generates a constructor over the final fields, so Spring fills each
 * port by constructor injection. The bean method then hands every port to the SyncEndpointImpl
 * builder. Adding a port to the endpoint means adding a final field here and one more builder
 * call, or the endpoint is built without it.
 */
package software.pritanor.dravevan.nms.impl.adapter.web.vaadin.cfg;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.dravevan.nms.impl.adapter.web.vaadin.SyncEndpoint;
import software.pritanor.dravevan.nms.impl.adapter.web.vaadin.SyncEndpointImpl;
import software.pritanor.dravevan.nms.spi.use_case.domain_security_info_get.DomainSecurityInfoGetUseCase;
import software.pritanor.dravevan.nms.spi.use_case.sync.SyncUseCase;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_create.SyncPresetCreateUseCase;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_delete.SyncPresetDeleteUseCase;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_get.SyncPresetGetUseCase;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_preview_get.SyncPresetPreviewGetUseCase;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_previews_get.SyncPresetPreviewsGetUseCase;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_update.SyncPresetUpdateUseCase;

@RequiredArgsConstructor
@Configuration
public class SyncEndpointConfiguration {

    @NonNull
    private final SyncPresetCreateUseCase syncPresetCreateUseCase;
    @NonNull
    private final SyncPresetUpdateUseCase syncPresetUpdateUseCase;
    @NonNull
    private final SyncPresetDeleteUseCase syncPresetDeleteUseCase;
    @NonNull
    private final SyncPresetGetUseCase syncPresetGetUseCase;
    /**
     * The field name and the builder method put "Get" before "Preview", while the type puts it
     * after; this is the port for a single preset preview.
     */
    @NonNull
    private final SyncPresetPreviewGetUseCase syncPresetGetPreviewUseCase;
    @NonNull
    private final SyncPresetPreviewsGetUseCase syncPresetPreviewsGetUseCase;
    @NonNull
    private final DomainSecurityInfoGetUseCase domainSecurityInfoGetUseCase;
    /**
     * Held under the name importUseCase but passed to the builder's syncUseCase setter.
     */
    @NonNull
    private final SyncUseCase importUseCase;

    /**
     * With no name given, Spring registers this bean under the method name, importerEndpoint.
     */
    @Bean
    SyncEndpoint importerEndpoint() {
        return SyncEndpointImpl.builder()
                .syncPresetCreateUseCase(syncPresetCreateUseCase)
                .syncPresetUpdateUseCase(syncPresetUpdateUseCase)
                .syncPresetDeleteUseCase(syncPresetDeleteUseCase)
                .syncPresetGetUseCase(syncPresetGetUseCase)
                .syncPresetGetPreviewUseCase(syncPresetGetPreviewUseCase)
                .syncPresetPreviewsGetUseCase(syncPresetPreviewsGetUseCase)
                .domainSecurityInfoGetUseCase(domainSecurityInfoGetUseCase)
                .syncUseCase(importUseCase)
                .build();
    }

}

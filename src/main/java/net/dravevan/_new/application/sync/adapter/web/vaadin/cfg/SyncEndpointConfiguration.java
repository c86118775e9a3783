/*
 * Publishes the sync web endpoint as a Spring bean by handing eight injected use cases to the
 * builder of SyncEndpointImpl. Lombok's @RequiredArgsConstructor generates a constructor over the
 * final fields, and Spring calls it to inject each use case. The @NonNull markers make that
 * constructor throw NullPointerException as soon as any dependency is null, so the bean method
 * never sees a missing use case.
 */
package net.dravevan._new.application.sync.adapter.web.vaadin.cfg;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.sync.adapter.web.vaadin.SyncEndpoint;
import net.dravevan._new.application.sync.adapter.web.vaadin.SyncEndpointImpl;
import net.dravevan._new.application.sync.use_case.domain_security_info_get.DomainSecurityInfoGetUseCase;
import net.dravevan._new.application.sync.use_case.sync.SyncUseCase;
import net.dravevan._new.application.sync.use_case.sync_preset_create.SyncPresetCreateUseCase;
import net.dravevan._new.application.sync.use_case.sync_preset_delete.SyncPresetDeleteUseCase;
import net.dravevan._new.application.sync.use_case.sync_preset_get.SyncPresetGetUseCase;
import net.dravevan._new.application.sync.use_case.sync_preset_preview_get.SyncPresetPreviewGetUseCase;
import net.dravevan._new.application.sync.use_case.sync_preset_previews_get.SyncPresetPreviewsGetUseCase;
import net.dravevan._new.application.sync.use_case.sync_preset_update.SyncPresetUpdateUseCase;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Spring calls importerEndpoint once to register the endpoint bean, using the use cases injected
 * into this configuration.
 */
@Configuration
@RequiredArgsConstructor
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
     * The field name orders its words differently from its type, SyncPresetPreviewGetUseCase, and
     * matches the builder method it is passed to.
     */
    @NonNull
    private final SyncPresetPreviewGetUseCase syncPresetGetPreviewUseCase;
    @NonNull
    private final SyncPresetPreviewsGetUseCase syncPresetPreviewsGetUseCase;
    @NonNull
    private final DomainSecurityInfoGetUseCase domainSecurityInfoGetUseCase;
    /**
     * Held as importUseCase but passed to the builder's syncUseCase setter. Every other use case
     * keeps the same name on both sides.
     */
    @NonNull
    private final SyncUseCase importUseCase;

    /**
     * The method name, importerEndpoint, becomes the bean name. The declared type is the
     * SyncEndpoint interface, so callers see only that interface.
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

/*
 * Spring configuration that builds the zone REST controllers and hands each one its use case.
 * ZoneDomainConfiguration is imported so its beans are in the same context. The Lombok all-args
 * constructor takes every final field, so Spring injects them through it, and Lombok's null checks
 * reject any null dependency. Each controller bean is created only when the context has no bean of
 * that type yet, so an application can replace any controller with its own. Only the get, list and
 * remote-core proxy controllers also receive the shared ModelMapper.
 */
package net.dravevan._new.application.zone.adapter.web.rest;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import net.dravevan._new.application.zone.ZoneDomainConfiguration;
import net.dravevan._new.application.zone.adapter.web.rest.create.ZoneCreateController;
import net.dravevan._new.application.zone.adapter.web.rest.delete.ZoneDeleteController;
import net.dravevan._new.application.zone.adapter.web.rest.get.ZonesGetController;
import net.dravevan._new.application.zone.adapter.web.rest.list.ZoneListController;
import net.dravevan._new.application.zone.adapter.web.rest.tag.ZoneTagController;
import net.dravevan._new.application.zone.adapter.web.rest.untag.ZoneUntagController;
import net.dravevan._new.application.zone.adapter.web.rest.update.ZoneUpdateController;
import net.dravevan._new.application.zone.adapter.web.rest.zone_embedded.ZoneUpdateProxyToEmbeddedController;
import net.dravevan._new.application.zone.adapter.web.rest.zone_netxms.ZoneUpdateProxyToNetxmsController;
import net.dravevan._new.application.zone.adapter.web.rest.zone_remote_core.ZoneUpdateProxyToRemoteCoreController;
import net.dravevan._new.application.zone.use_case.zone_create.ZoneCreateUseCase;
import net.dravevan._new.application.zone.use_case.zone_delete.ZoneDeleteUseCase;
import net.dravevan._new.application.zone.use_case.zone_embedded.ZoneUpdateProxyToEmbeddedUseCase;
import net.dravevan._new.application.zone.use_case.zone_get.ZoneGetUseCase;
import net.dravevan._new.application.zone.use_case.zone_list.ZoneListUseCase;
import net.dravevan._new.application.zone.use_case.zone_netxms.ZoneUpdateProxyToNetxmsUseCase;
import net.dravevan._new.application.zone.use_case.zone_remote_core.ZoneUpdateProxyToRemoteCoreUseCase;
import net.dravevan._new.application.zone.use_case.zone_tag.ZoneTagUseCase;
import net.dravevan._new.application.zone.use_case.zone_untag.ZoneUntagUseCase;
import net.dravevan._new.application.zone.use_case.zone_update.ZoneUpdateUseCase;

import org.modelmapper.ModelMapper;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({ZoneDomainConfiguration.class})
@AllArgsConstructor
public class ZoneRestConfiguration {

    // One instance is shared by the get, list and remote-core proxy controllers through their
    // zoneRestModelMapper builder property.
    @NonNull
    private final ModelMapper modelMapper;

    @NonNull
    private final ZoneCreateUseCase zoneCreateUseCase;

    @NonNull
    private final ZoneUpdateUseCase zoneUpdateUseCase;

    @NonNull
    private final ZoneDeleteUseCase zoneDeleteUseCase;

    @NonNull
    private final ZoneGetUseCase zoneGetUseCase;

    @NonNull
    private final ZoneListUseCase zoneListUseCase;

    // Handed to the remote-core controller's builder property, which is spelled
    // zonesProxyToRemoteUseCase.
    @NonNull
    private final ZoneUpdateProxyToRemoteCoreUseCase zoneProxyToRemoteUseCase;

    @NonNull
    private final ZoneUpdateProxyToNetxmsUseCase zoneProxyToNetxmsUseCase;

    @NonNull
    private final ZoneUpdateProxyToEmbeddedUseCase zoneUpdateProxyToEmbeddedUseCase;

    @NonNull
    private final ZoneTagUseCase zoneTagUseCase;

    @NonNull
    private final ZoneUntagUseCase zoneUntagUseCase;

    // With no arguments, @ConditionalOnMissingBean matches on the method's return type, here
    // ZoneCreateController, and it does the same on every bean method below.
    @Bean
    @ConditionalOnMissingBean
    ZoneCreateController zoneCreateController() {
        return ZoneCreateController.builder()
                .zoneCreateUseCase(zoneCreateUseCase)
                .build();
    }

    @Bean
    @ConditionalOnMissingBean
    ZoneUpdateController zoneUpdateController() {
        return ZoneUpdateController.builder()
                                .zoneUpdateUseCase(zoneUpdateUseCase)
                                .build();
    }

    @Bean
    @ConditionalOnMissingBean
    ZoneDeleteController zoneDeleteController() {
        return ZoneDeleteController.builder()
                .zoneDeleteUseCase(zoneDeleteUseCase)
                .build();
    }

    @Bean
    @ConditionalOnMissingBean
    ZonesGetController zonesGetController() {
        // The get controller receives both the mapper and its use case.
        return ZonesGetController.builder()
                .zoneRestModelMapper(modelMapper)
                .zoneGetUseCase(zoneGetUseCase)
                .build();
    }

    @Bean
    @ConditionalOnMissingBean
    ZoneListController zonesListController() {
        return ZoneListController.builder()
                .zoneRestModelMapper(modelMapper)
                .zoneListUseCase(zoneListUseCase)
                .build();
    }

    @Bean
    @ConditionalOnMissingBean
    ZoneUpdateProxyToRemoteCoreController remoteCoreProxyTypeController() {
        return ZoneUpdateProxyToRemoteCoreController.builder()
                .zoneRestModelMapper(modelMapper)
                .zonesProxyToRemoteUseCase(zoneProxyToRemoteUseCase)
                .build();
    }

    @Bean
    @ConditionalOnMissingBean
    ZoneUpdateProxyToNetxmsController netxmsProxyTypeController() {
        return ZoneUpdateProxyToNetxmsController.builder()
                .zoneProxyToNetxmsUseCase(zoneProxyToNetxmsUseCase)
                .build();
    }

    @Bean
    @ConditionalOnMissingBean
    ZoneUpdateProxyToEmbeddedController zoneUpdateProxyToEmbeddedController() {
        // This builder names its use case property plainly useCase, unlike the other controllers.
        return ZoneUpdateProxyToEmbeddedController.builder()
                                .useCase(zoneUpdateProxyToEmbeddedUseCase)
                                .build();
    }

    @Bean
    @ConditionalOnMissingBean
    ZoneTagController zoneTagController() {
        // The tag and untag controllers each receive only their own use case.
        return ZoneTagController.builder()
                .zoneTagUseCase(zoneTagUseCase)
                .build();
    }

    @Bean
    @ConditionalOnMissingBean
    ZoneUntagController zoneUntagController() {
        return ZoneUntagController.builder()
                .zoneUntagUseCase(zoneUntagUseCase)
                .build();
    }
}

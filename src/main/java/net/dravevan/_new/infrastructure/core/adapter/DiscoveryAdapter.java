/*
 * Listens for the creation and deletion of credentials and of CLI mode change passwords, and
 * schedules discovery for the devices that need it. Both creation events share one path, which
 * asks credentials persistence which devices need discovery after an addition. Both deletion
 * events pass the deleted item's affected device ids to a second path, which asks which of those
 * need discovery after a removal. In either path discovery starts only when the lookup succeeds
 * with a non-empty device set, and a failed lookup is logged at debug level and returned as a
 * failure Result.
 */
package net.dravevan._new.infrastructure.core.adapter;

import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.cli_mode_change_password.domain.event.CliModeChangePasswordCreatedEvent;
import net.dravevan._new.application.cli_mode_change_password.domain.event.CliModeChangePasswordDeletedEvent;
import net.dravevan._new.application.credentials.adapter.persistence.CredentialsPersistence;
import net.dravevan._new.application.credentials.domain.event.CredentialsCreatedEvent;
import net.dravevan._new.application.credentials.domain.event.CredentialsRemovedEvent;
import net.dravevan.common.lang.Error;
import net.dravevan.common.lang.Result;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.system.service.impl.DiscoveryBackupService;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.context.event.EventListener;

/**
 * [Adapter]
 * Adapter to the BE Core discovery operations which are triggered as a result of credentials and
 * CLI mode change password changes.
 */
@Slf4j
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public class DiscoveryAdapter {

    /**
     * Source of the device sets to discover; both private paths query it before any discovery
     * runs.
     */
    @NonNull
    private CredentialsPersistence credentialsPersistence;

    @NonNull
    private DiscoveryBackupService discoveryBackupService;

    /*
     * When Credentials are created, run discovery on devices which require it.
     */
    @EventListener
    public void onCredentialsCreatedEvent(CredentialsCreatedEvent event) {
        runDiscoveryAfterCredentialsAdditionIfRequired();
    }

    /*
     * When Credentials are deleted, run Discovery on the affected devices to update their configuration.
     */
    @EventListener
    public void onCredentialsDeletedEvent(CredentialsRemovedEvent event) {
        Set<Long> affectedDevices = event.getDeleteResponse().getAffectedDevices();

        // CollectionUtils.isNotEmpty is false for both null and empty sets, so a deletion that
        // affected no devices skips the persistence lookup entirely.
        if (CollectionUtils.isNotEmpty(affectedDevices)) {
            runDiscoveryAfterCredentialsDeletionIfRequired(affectedDevices);
        }
    }

    /*
     * When CLI mode change password is created, run Discovery on devices which require it.
     */
    @EventListener
    public void onCliModeChangePasswordCreatedEvent(CliModeChangePasswordCreatedEvent event) {
        runDiscoveryAfterCredentialsAdditionIfRequired();
    }

    /*
     * When CLI mode change password is deleted, run Discovery on the affected devices.
     */
    @EventListener
    public void onCliModeChangePasswordDeletedEvent(CliModeChangePasswordDeletedEvent event) {
        Set<Long> affectedDevices = event.getDeleteResponse().getAffectedDevices();

        if (CollectionUtils.isNotEmpty(affectedDevices)) {
            runDiscoveryAfterCredentialsDeletionIfRequired(affectedDevices);
        }
    }

    private Result<Boolean> runDiscoveryAfterCredentialsAdditionIfRequired() {
        log.debug("[runDiscoveryAfterCredentialsAdditionIfRequired] running discovery if required");

        Result<Set<DeviceEntity>> devicesToRunDiscoveryResult = credentialsPersistence.getDevicesForDiscoveryAfterAddition();

        // fold takes the success branch when the lookup worked: a non-empty set starts discovery
        // and yields true, while an empty or null set yields false. The failure branch passes the
        // lookup's error through unchanged.
        return devicesToRunDiscoveryResult.fold(devices -> {
            if (CollectionUtils.isNotEmpty(devices)) {
                discoveryBackupService.discoveryAsync(devices);
                return Result.success(true);
            }

            return Result.success(false);
        }, (failure) -> {
            Error error = failure.error();

            log.debug("[runDiscoveryAfterCredentialsAdditionIfRequired] returning '{}'", error);
            return Result.failure(error);
        });
    }

    /**
     * Unlike the addition path, the lookup is narrowed to the given ids, and a success carries no
     * flag saying whether discovery actually started.
     */
    private Result<?> runDiscoveryAfterCredentialsDeletionIfRequired(Set<Long> deviceIds) {
        log.debug("[runDiscoveryAfterCredentialsDeletionIfRequired] running discovery if required");

        Result<Set<DeviceEntity>> devicesToRunDiscoveryResult =
                credentialsPersistence.getDevicesForDiscoveryAfterRemoval(deviceIds);

        if (devicesToRunDiscoveryResult.isSuccess()) {
            // An empty or null set still counts as success, just without discovery.
            if (CollectionUtils.isNotEmpty(devicesToRunDiscoveryResult.get())) {
                discoveryBackupService.discoveryAsync(devicesToRunDiscoveryResult.get());
            }

            return Result.success(Void.class);
        } else {
            Error error = devicesToRunDiscoveryResult.error();
            log.debug("[runDiscoveryAfterCredentialsDeletionIfRequired] returning '{}'", error);
            return Result.failure(error);
        }
    }
}

/*
 * Updates a stored sync preset from a command. It refuses while a sync operation is registered for
 * the preset, validates the command, loads the preset and rejects any importer type change before
 * touching the model. It then applies connection details, credentials, schedule, advanced settings
 * and sync rules to the loaded model and saves it. Only after saving does it adjust scheduler
 * registrations and publish an update event.
 */
package net.dravevan._new.application.sync.use_case.sync_preset_update;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.ValidationException;
import net.dravevan._new.application.sync.adapter.persistence.SyncPresetPersistence;
import net.dravevan._new.application.sync.adapter.scheduler.NmsSyncScheduler;
import net.dravevan._new.application.sync.domain.preset.NmsAdvancedSettingsModel;
import net.dravevan._new.application.sync.domain.preset.NmsConnectionDetailsModel;
import net.dravevan._new.application.sync.domain.preset.NmsCredentialsModel;
import net.dravevan._new.application.sync.domain.preset.SyncPresetModel;
import net.dravevan._new.application.sync.domain.preset.SyncRuleModel;
import net.dravevan._new.application.sync.use_case.SyncOperationRegister;
import net.dravevan._new.application.sync.use_case.command.validation.UpdateCommandValidatorFactory;
import net.dravevan._new.application.sync.use_case.event.SyncPresetUpdatedEvent;
import net.dravevan.service.NotFoundException;
import net.dravevan.service.priv.impl.exception.OperationRunningException;

import org.springframework.context.ApplicationEventPublisher;

/**
 * Implementation of use case to update Sync preset
 *
 * @see SyncPresetUpdateCommand
 */
@AllArgsConstructor(access = AccessLevel.MODULE)
@Builder
@Slf4j
public final class SyncPresetUpdateUseCaseImpl implements SyncPresetUpdateUseCase {

    @NonNull
    private final ApplicationEventPublisher eventPublisher;
    @NonNull
    private final SyncPresetPersistence persistence;
    @NonNull
    private final NmsSyncScheduler nmsSyncScheduler;
    /**
     * Registry checked by preset ID to tell whether a sync using this preset is currently in
     * progress.
     */
    @NonNull
    private final SyncOperationRegister importOperationRegister;
    @NonNull
    private final UpdateCommandValidatorFactory commandValidatorFactory;

    @Override
    public void updatePreset(@NonNull SyncPresetUpdateCommand command) throws ValidationException, OperationRunningException, NotFoundException {
        log.debug("[updatePreset] update sync preset command = '{}'", command);

        // sync preset is currently being used - cannot be updated while sync is running
        if (this.importOperationRegister.isRegistered(command.getId())) {
            // Checked before validation and loading, so a preset in use is rejected even when the
            // command is invalid or the ID does not exist.
            throw new OperationRunningException("Sync preset '{" + command.getId() + "}' is currently being used and cannot be updated");
        }

        // The factory picks a validator for this command; a failure throws ValidationException
        // before any persistence read.
        this.commandValidatorFactory.getValidator(command).validate(command);

        SyncPresetModel syncPresetModel = this.persistence.getPreset(command.getId())
                .orElseThrow(() -> new NotFoundException("Sync preset not found"));

        // cannot change importer type
        if (syncPresetModel.getImporterType() != command.getImporterType()) {
            // Nothing has been modified yet, so rejecting here leaves the stored preset untouched.
            throw new ValidationException("Importer type cannot be changed");
        }

        // Captured before the model is changed so that, after saving, a schedule change can be
        // detected.
        Long oldScheduleId = syncPresetModel.getScheduleId();

        // Connection details are optional; when the command omits them the stored ones are kept.
        if (Objects.nonNull(command.getConnectionDetails())) {
            syncPresetModel.updateConnectionDetails(NmsConnectionDetailsModel.builder()
                    .id(command.getConnectionDetails().getId())
                    .address(command.getConnectionDetails().getAddress())
                    .port(command.getConnectionDetails().getPort())
                    .skipCertCheck(command.getConnectionDetails().isSkipCertCheck())
                    .build());
        }

        // Credentials are always replaced, and getCredentials() is dereferenced without a null
        // check, so any command reaching here must carry them.
        syncPresetModel.updateCredentials(NmsCredentialsModel.builder()
                .id(command.getCredentials().getId())
                .username(command.getCredentials().getUsername())
                .password(command.getCredentials().getPassword())
                .token(command.getCredentials().getToken())
                .build());

        // With no scheduled sync, both the schedule ID and the tracking flag become null; when
        // shouldTrackDefault is true, the default schedule ID from persistence is used and the
        // command's own schedule ID is ignored; otherwise the command's schedule ID is used.
        syncPresetModel.updateScheduleSync(command.getScheduledSync() == null ? null :
                        command.getScheduledSync().getShouldTrackDefault() ?
                                this.persistence.getDefaultScheduleId() : command.getScheduledSync().getScheduleId(),
                (command.getScheduledSync() == null ? null : command.getScheduledSync().getShouldTrackDefault()));

        // Applied only when the preset already has advanced settings and the command supplies
        // them, so a preset without them never gains them here.
        if (Objects.nonNull(syncPresetModel.getAdvancedSettings()) && Objects.nonNull(command.getAdvancedSettings())) {
            syncPresetModel.updateAdvancedSettings(NmsAdvancedSettingsModel.builder()
                    .id(command.getAdvancedSettings().getId())
                    .zabbixAddressPriority(command.getAdvancedSettings().getAddressPriority())
                    .zabbixDescriptionPriority(command.getAdvancedSettings().getDescriptionPriority())
                    .build());
        }

        // The LinkedHashSet keeps the command's rule order and drops rules that SyncRuleModel
        // equality treats as duplicates.
        syncPresetModel.updateSyncRules(command.getSyncRules().stream().map(syncRule ->
                        SyncRuleModel.internalBuilder()
                                .id(syncRule.getId())
                                .syncFrom(syncRule.getSyncFrom())
                                .toZoneId(syncRule.getToZoneId())
                                .build())
                .collect(Collectors.toCollection(LinkedHashSet::new)));


        // The model returned by save is used from here on, so the schedule comparison and the
        // event use the persisted state.
        syncPresetModel = this.persistence.save(syncPresetModel);

        // reload schedules only in case the old schedule ID does not match new schedule ID
        if (! Objects.equals(oldScheduleId, syncPresetModel.getScheduleId())) {
            if (oldScheduleId != null) {
                nmsSyncScheduler.unschedule(oldScheduleId);
            }
            if (syncPresetModel.getScheduleId() != null) {
                nmsSyncScheduler.schedule(syncPresetModel.getScheduleId());
            }
        }

        // Published after saving and rescheduling, and it carries only the preset ID.
        this.eventPublisher.publishEvent(new SyncPresetUpdatedEvent(syncPresetModel.getId()));

        // careful - don't use user-sensitive data
        log.info("Sync preset with ID '{}' has been updated", syncPresetModel.getId());
    }
}

/*
 * Applies an update command to a stored sync preset. updatePreset rejects the command if the
 * preset is registered as running, if the validator chosen for the command reports an error, if no
 * preset has that ID, or if the importer type differs. It then copies connection details,
 * credentials, schedule, advanced settings and sync rules from the command onto the loaded model
 * and saves it. After saving, the scheduler drops the old schedule and registers the new one only
 * when the schedule ID changed, and a SyncPresetUpdatedEvent carrying the preset ID is published
 * last.
 */
package software.pritanor.dravevan.nms.impl.use_case.sync_preset_update;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.exception.NotFoundException;
import net.dravevan.common.exception.OperationRunningException;
import net.dravevan.common.exception.ValidationException;
import net.dravevan.common.lang.Result;

import org.springframework.context.ApplicationEventPublisher;

import software.pritanor.dravevan.nms.impl.adapter.persistence.SyncPresetPersistence;
import software.pritanor.dravevan.nms.impl.use_case.SyncOperationRegister;
import software.pritanor.dravevan.nms.impl.use_case.command.validation.UpdateCommandValidatorFactory;
import software.pritanor.dravevan.nms.spi.domain.NmsAdvancedSettingsModel;
import software.pritanor.dravevan.nms.spi.domain.NmsConnectionDetailsModel;
import software.pritanor.dravevan.nms.spi.domain.NmsCredentialsModel;
import software.pritanor.dravevan.nms.spi.domain.SyncPresetModel;
import software.pritanor.dravevan.nms.spi.domain.SyncRuleModel;
import software.pritanor.dravevan.nms.spi.event.SyncPresetUpdatedEvent;
import software.pritanor.dravevan.nms.spi.scheduler.NmsSyncScheduler;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_update.SyncPresetUpdateCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_update.SyncPresetUpdateUseCase;

@Slf4j
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public final class SyncPresetUpdateUseCaseImpl implements SyncPresetUpdateUseCase {

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @NonNull
    private final SyncPresetPersistence persistence;

    @NonNull
    private final NmsSyncScheduler nmsSyncScheduler;

    @NonNull
    private final SyncOperationRegister importOperationRegister;

    @NonNull
    private final UpdateCommandValidatorFactory commandValidatorFactory;

    @Override
    public void updatePreset(@NonNull SyncPresetUpdateCommand command)
            throws ValidationException, OperationRunningException, NotFoundException {

        log.debug("[updatePreset] update sync preset command = '{}'", command);

        // Checked first, so a preset in use is rejected before the command is even validated.
        if (importOperationRegister.isRegistered(command.getId())) {
            throw new OperationRunningException("Sync preset '{" + command.getId() + "}' is currently being used and cannot be updated");
        }

        // The factory picks a validator based on the command itself; a failed Result becomes a
        // ValidationException carrying the error details, before the preset is loaded.
        Result<SyncPresetUpdateCommand> syncPresetUpdateCommandResult = commandValidatorFactory.getValidator(command).validate(command);

        if (!syncPresetUpdateCommandResult.isSuccess()) {
            throw new ValidationException(syncPresetUpdateCommandResult.error().getDetails());
        }

        SyncPresetModel syncPresetModel = persistence.getPreset(command.getId()).orElseThrow(() -> new NotFoundException("Sync preset not found"));
        if (syncPresetModel.getImporterType() != command.getImporterType()) {
            throw new ValidationException("Importer type cannot be changed");
        }

        // Read before updateScheduleSync replaces it, because the comparison after saving needs
        // the previous value.
        Long oldScheduleId = syncPresetModel.getScheduleId();

        // Connection details stay as stored when the command omits them, whereas the credentials
        // below are always replaced and must be present in the command.
        if (Objects.nonNull(command.getConnectionDetails())) {
            syncPresetModel.updateConnectionDetails(NmsConnectionDetailsModel.builder()
                                                            .id(command.getConnectionDetails().getId())
                                                            .address(command.getConnectionDetails().getAddress())
                                                            .port(command.getConnectionDetails().getPort())
                                                            .skipCertCheck(command.getConnectionDetails().isSkipCertCheck())
                                                            .build());
        }

        syncPresetModel.updateCredentials(NmsCredentialsModel.builder()
                                                  .id(command.getCredentials().getId())
                                                  .username(command.getCredentials().getUsername())
                                                  .password(command.getCredentials().getPassword())
                                                  .token(command.getCredentials().getToken())
                                                  .build());

        // The conditional nests: with no scheduled sync, both values are cleared; with
        // shouldTrackDefault true, the schedule ID comes from the persisted default; otherwise the
        // command's own ID is used. For example, shouldTrackDefault false with scheduleId 7 gives
        // (7, false).
        syncPresetModel.updateScheduleSync(
                command.getScheduledSync() == null ? null : command.getScheduledSync().getShouldTrackDefault()
                        ? persistence.getDefaultScheduleId() : command.getScheduledSync().getScheduleId(),
                command.getScheduledSync() == null ? null : command.getScheduledSync().getShouldTrackDefault()
        );

        // Advanced settings are replaced only when both the stored preset and the command have
        // them, so this path never adds settings to a preset that lacks them.
        if (Objects.nonNull(syncPresetModel.getAdvancedSettings()) && Objects.nonNull(command.getAdvancedSettings())) {
            syncPresetModel.updateAdvancedSettings(NmsAdvancedSettingsModel.builder()
                                                           .id(command.getAdvancedSettings().getId())
                                                           .zabbixAddressPriority(command.getAdvancedSettings().getAddressPriority())
                                                           .zabbixDescriptionPriority(command.getAdvancedSettings().getDescriptionPriority())
                                                           .build());
        }

        // Rules are replaced wholesale; the LinkedHashSet keeps the command's order and drops any
        // rule equal to an earlier one.
        syncPresetModel.updateSyncRules(
                command.getSyncRules()
                        .stream()
                        .map(syncRule -> SyncRuleModel.internalBuilder()
                                .id(syncRule.getId())
                                .syncFrom(syncRule.getSyncFrom())
                                .toZoneId(syncRule.getToZoneId())
                                .build()
                        ).collect(Collectors.toCollection(LinkedHashSet::new))
        );

        // The returned model is used from here on, so the schedule check and the event see the
        // saved state.
        syncPresetModel = persistence.save(syncPresetModel);

        // Objects.equals treats two nulls as equal. For example, old 3 and new 5 unschedules 3 and
        // schedules 5; old null and new 5 only schedules; old 3 and new null only unschedules.
        if (!Objects.equals(oldScheduleId, syncPresetModel.getScheduleId())) {
            if (oldScheduleId != null) {
                this.nmsSyncScheduler.unschedule(oldScheduleId);
            }
            if (syncPresetModel.getScheduleId() != null) {
                this.nmsSyncScheduler.schedule(syncPresetModel.getScheduleId());
            }
        }

        // Published only after the save and any rescheduling succeed; any earlier exception leaves
        // no event.
        eventPublisher.publishEvent(new SyncPresetUpdatedEvent(syncPresetModel.getId()));

        log.info("Sync preset with ID '{}' has been updated", syncPresetModel.getId());
    }
}

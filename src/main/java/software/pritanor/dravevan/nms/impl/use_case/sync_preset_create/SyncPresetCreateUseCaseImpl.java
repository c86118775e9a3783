/*
 * Creates a sync preset from a command in a fixed order: validate the command, map it into a
 * SyncPresetModel, resolve its schedule, save it, then register the schedule and announce the new
 * preset with a SyncPresetCreatedEvent. The model returned by persistence carries the ID that the
 * scheduling step, the event and the return value all use.
 */
package software.pritanor.dravevan.nms.impl.use_case.sync_preset_create;

import java.util.LinkedHashSet;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.exception.ValidationException;

import org.springframework.context.ApplicationEventPublisher;

import software.pritanor.dravevan.nms.impl.adapter.persistence.SyncPresetPersistence;
import software.pritanor.dravevan.nms.impl.use_case.command.validation.CreateCommandValidatorFactory;
import software.pritanor.dravevan.nms.spi.domain.NmsAdvancedSettingsModel;
import software.pritanor.dravevan.nms.spi.domain.NmsConnectionDetailsModel;
import software.pritanor.dravevan.nms.spi.domain.NmsCredentialsModel;
import software.pritanor.dravevan.nms.spi.domain.SyncPresetModel;
import software.pritanor.dravevan.nms.spi.domain.SyncRuleModel;
import software.pritanor.dravevan.nms.spi.event.SyncPresetCreatedEvent;
import software.pritanor.dravevan.nms.spi.scheduler.NmsSyncScheduler;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_create.SyncPresetCreateCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_create.SyncPresetCreateUseCase;

/**
 * The constructor is package-private, so code outside the package creates instances through the
 * Lombok builder.
 */
@Slf4j
@Builder
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class SyncPresetCreateUseCaseImpl implements SyncPresetCreateUseCase {

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @NonNull
    private final SyncPresetPersistence persistence;

    @NonNull
    private final NmsSyncScheduler nmsSyncScheduler;

    @NonNull
    private final CreateCommandValidatorFactory commandValidatorFactory;

    @Override
    public long createPreset(@NonNull final SyncPresetCreateCommand command) throws ValidationException {
        log.debug("[createPreset] create sync preset command = '{}'", command);

        // The factory picks a validator for this particular command. A failed result becomes a
        // ValidationException carrying the error details, so nothing is saved, scheduled or
        // published for an invalid command.
        var syncPresetCreateCommandResult = this.commandValidatorFactory
                .getValidator(command)
                .validate(command);

        if (!syncPresetCreateCommandResult.isSuccess()) {
            throw new ValidationException(syncPresetCreateCommandResult.error().getDetails());
        }

        // Advanced settings and connection details are optional and stay null when absent.
        // Credentials and sync rules are read without a null check, so the command must carry
        // both. Rules are gathered into a LinkedHashSet, which keeps the command's order and
        // merges rules the model treats as equal.
        var syncPresetModel = SyncPresetModel.internalBuilder()
                .importerType(command.getImporterType())
                .advancedSettings(
                        command.getAdvancedSettings() == null
                                ? null
                                : NmsAdvancedSettingsModel.builder()
                                .id(command.getAdvancedSettings().getId())
                                .zabbixAddressPriority(command.getAdvancedSettings().getAddressPriority())
                                .zabbixDescriptionPriority(command.getAdvancedSettings().getDescriptionPriority())
                                .build()
                )
                .connectionDetails(
                        command.getConnectionDetails() == null
                                ? null
                                : NmsConnectionDetailsModel.builder()
                                .id(command.getConnectionDetails().getId())
                                .address(command.getConnectionDetails().getAddress())
                                .port(command.getConnectionDetails().getPort())
                                .skipCertCheck(command.getConnectionDetails().isSkipCertCheck())
                                .build()
                ).credentials(
                        NmsCredentialsModel.builder()
                                .id(command.getCredentials().getId())
                                .username(command.getCredentials().getUsername())
                                .password(command.getCredentials().getPassword())
                                .token(command.getCredentials().getToken())
                                .build()
                ).syncRules(command.getSyncRules().stream().map(
                                syncRule -> SyncRuleModel.internalBuilder()
                                        .id(syncRule.getId())
                                        .toZoneId(syncRule.getToZoneId())
                                        .syncFrom(syncRule.getSyncFrom())
                                        .build()
                        ).collect(Collectors.toCollection(LinkedHashSet::new))
                ).build();

        // The schedule is resolved before saving. With no scheduled-sync section, both the ID and
        // the tracking flag are null. When shouldTrackDefault is true, the stored default schedule
        // ID is used and the command's own schedule ID is ignored. Otherwise the command's
        // schedule ID is taken as given; for example, shouldTrackDefault false with schedule ID 7
        // stores schedule 7 with flag false.
        syncPresetModel.updateScheduleSync(
                command.getScheduledSync() == null
                        ? null
                        : (command.getScheduledSync().getShouldTrackDefault()
                        ? this.persistence.getDefaultScheduleId()
                        : command.getScheduledSync().getScheduleId()),
                command.getScheduledSync() == null ? null : command.getScheduledSync().getShouldTrackDefault()
        );

        // The returned model replaces the local one because it carries the ID assigned on save,
        // which every later step needs.
        syncPresetModel = persistence.save(syncPresetModel);

        // Only a saved preset that has a schedule is handed to the scheduler, which is keyed by
        // schedule ID rather than by preset ID.
        if (syncPresetModel.getScheduleId() != null) {
            this.nmsSyncScheduler.schedule(syncPresetModel.getScheduleId());
        }

        // Publishing comes last, so an exception while saving or scheduling means no event is
        // sent.
        eventPublisher.publishEvent(new SyncPresetCreatedEvent(syncPresetModel.getId()));
        log.info("Sync preset with ID '{}' has been created", syncPresetModel.getId());
        return syncPresetModel.getId();
    }

}

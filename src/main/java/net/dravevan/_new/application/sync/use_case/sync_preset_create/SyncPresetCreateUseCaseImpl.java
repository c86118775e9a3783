/*
 * Turns a create command into a stored sync preset. It validates the command with a validator
 * picked for that command, copies the command's nested parts into domain models and resolves the
 * schedule. It then saves the model, registers the saved schedule with the NMS scheduler and
 * publishes a created event carrying the new ID. All four dependencies are supplied through the
 * Lombok builder, and none may be null.
 */
package net.dravevan._new.application.sync.use_case.sync_preset_create;

import java.util.LinkedHashSet;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.ValidationException;
import net.dravevan._new.application.sync.adapter.persistence.SyncPresetPersistence;
import net.dravevan._new.application.sync.adapter.scheduler.NmsSyncScheduler;
import net.dravevan._new.application.sync.domain.preset.NmsAdvancedSettingsModel;
import net.dravevan._new.application.sync.domain.preset.NmsConnectionDetailsModel;
import net.dravevan._new.application.sync.domain.preset.NmsCredentialsModel;
import net.dravevan._new.application.sync.domain.preset.SyncPresetModel;
import net.dravevan._new.application.sync.domain.preset.SyncRuleModel;
import net.dravevan._new.application.sync.use_case.command.validation.CreateCommandValidatorFactory;
import net.dravevan._new.application.sync.use_case.event.SyncPresetCreatedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;

@Builder
public class SyncPresetCreateUseCaseImpl implements SyncPresetCreateUseCase {

    private static final Logger log = LoggerFactory.getLogger(SyncPresetCreateUseCaseImpl.class);

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @NonNull
    private final SyncPresetPersistence persistence;

    @NonNull
    private final NmsSyncScheduler nmsSyncScheduler;

    @NonNull
    private final CreateCommandValidatorFactory commandValidatorFactory;

    /**
     * Returns the ID assigned by persistence.save. A ValidationException from the validator stops
     * the method before anything is saved, scheduled or published.
     */
    @Override
    public long createPreset(@NonNull final SyncPresetCreateCommand command) throws ValidationException {

        log.debug("[createPreset] create sync preset command = '{}'", command);

        // Runs first, so a rejected command throws before any model is built or stored.
        this.commandValidatorFactory.getValidator(command).validate(command);

        // Advanced settings and connection details become null in the model when the command
        // leaves them out. Sync rules keep the command's order in a LinkedHashSet, which also
        // drops rule models that compare equal.
        SyncPresetModel syncPresetModel = SyncPresetModel.internalBuilder()
                .importerType(command.getImporterType())
                .advancedSettings(command.getAdvancedSettings() == null ? null :
                        NmsAdvancedSettingsModel.builder()
                                .id(command.getAdvancedSettings().getId())
                                .zabbixAddressPriority(command.getAdvancedSettings().getAddressPriority())
                                .zabbixDescriptionPriority(command.getAdvancedSettings().getDescriptionPriority())
                                .build())
                .connectionDetails(command.getConnectionDetails() == null ? null :
                        NmsConnectionDetailsModel.builder()
                                .id(command.getConnectionDetails().getId())
                                .address(command.getConnectionDetails().getAddress())
                                .port(command.getConnectionDetails().getPort())
                                .skipCertCheck(command.getConnectionDetails().isSkipCertCheck())
                                .build())
                .credentials(NmsCredentialsModel.builder()
                        .id(command.getCredentials().getId())
                        .username(command.getCredentials().getUsername())
                        .password(command.getCredentials().getPassword())
                        .token(command.getCredentials().getToken())
                        .build())
                .syncRules(command.getSyncRules()
                        .stream()
                        .map(syncRule -> SyncRuleModel.internalBuilder()
                                .id(syncRule.getId())
                                .toZoneId(syncRule.getToZoneId())
                                .syncFrom(syncRule.getSyncFrom())
                                .build())
                        .collect(Collectors.toCollection(LinkedHashSet::new)))
                .build();

        // Both arguments are null when the command has no scheduled sync. Otherwise
        // shouldTrackDefault picks where the ID comes from: true takes the default schedule ID
        // from persistence, and false takes the command's own scheduleId. The flag itself is
        // passed as the second argument either way.
        syncPresetModel.updateScheduleSync(command.getScheduledSync() == null ? null : command.getScheduledSync().getShouldTrackDefault() ? persistence.getDefaultScheduleId() : command.getScheduledSync().getScheduleId(),
                command.getScheduledSync() == null ? null : command.getScheduledSync().getShouldTrackDefault());

        // The saved instance replaces the local one, so the schedule check, the event and the
        // return value all use what persistence returned, including its generated ID.
        syncPresetModel = persistence.save(syncPresetModel);

        // Scheduling happens only after the save succeeds, and only when the stored preset ends up
        // with a schedule ID.
        if (syncPresetModel.getScheduleId() != null) {
            this.nmsSyncScheduler.schedule(syncPresetModel.getScheduleId());
        }

        // Listeners receive the event only after the preset is stored and, if needed, scheduled.
        this.eventPublisher.publishEvent(new SyncPresetCreatedEvent(syncPresetModel.getId()));

        log.info("Sync preset with ID '{}' has been created", syncPresetModel.getId());

        return syncPresetModel.getId();
    }
}

/*
 * Exposes sync-preset management, device imports and sync status queries to the web layer. Each
 * public method first logs the caller's username and address from the DravevanUser, then passes
 * the command unchanged to one injected use case; the user is used for nothing else. Read methods
 * turn the returned domain objects into new DTOs: the full preset is copied field by field inline,
 * while single and listed previews share one private converter. Collections are returned as
 * LinkedHashSet so the order the use case produced is kept. No state is held between calls apart
 * from the final use-case references.
 */
package net.dravevan._new.application.sync.adapter.web.vaadin;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.ValidationException;
import net.dravevan._new.application.sync.adapter.persistence.impl.SyncPresetPreview;
import net.dravevan._new.application.sync.adapter.web.vaadin.dto.DomainSecurityInfoDto;
import net.dravevan._new.application.sync.adapter.web.vaadin.dto.NmsAdvancedSettingsDto;
import net.dravevan._new.application.sync.adapter.web.vaadin.dto.NmsConnectionDetailsDto;
import net.dravevan._new.application.sync.adapter.web.vaadin.dto.NmsCredentialsDto;
import net.dravevan._new.application.sync.adapter.web.vaadin.dto.SyncPresetDto;
import net.dravevan._new.application.sync.adapter.web.vaadin.dto.SyncPresetPreviewDto;
import net.dravevan._new.application.sync.adapter.web.vaadin.dto.SyncRuleDto;
import net.dravevan._new.application.sync.domain.SyncStatus;
import net.dravevan._new.application.sync.domain.preset.NmsAdvancedSettingsModel;
import net.dravevan._new.application.sync.domain.preset.NmsConnectionDetailsModel;
import net.dravevan._new.application.sync.domain.preset.NmsCredentialsModel;
import net.dravevan._new.application.sync.domain.preset.SyncPresetModel;
import net.dravevan._new.application.sync.use_case.SyncOperationException;
import net.dravevan._new.application.sync.use_case.command.AddressListImportCommand;
import net.dravevan._new.application.sync.use_case.command.CsvImportCommand;
import net.dravevan._new.application.sync.use_case.command.NmsImportCommand;
import net.dravevan._new.application.sync.use_case.domain_security_info_get.DomainSecurityInfoGetCommand;
import net.dravevan._new.application.sync.use_case.domain_security_info_get.DomainSecurityInfoGetUseCase;
import net.dravevan._new.application.sync.use_case.sync.SyncStatusGetCommand;
import net.dravevan._new.application.sync.use_case.sync.SyncUseCase;
import net.dravevan._new.application.sync.use_case.sync_preset_create.SyncPresetCreateCommand;
import net.dravevan._new.application.sync.use_case.sync_preset_create.SyncPresetCreateUseCase;
import net.dravevan._new.application.sync.use_case.sync_preset_delete.SyncPresetDeleteCommand;
import net.dravevan._new.application.sync.use_case.sync_preset_delete.SyncPresetDeleteUseCase;
import net.dravevan._new.application.sync.use_case.sync_preset_get.SyncPresetGetCommand;
import net.dravevan._new.application.sync.use_case.sync_preset_get.SyncPresetGetUseCase;
import net.dravevan._new.application.sync.use_case.sync_preset_preview_get.SyncPresetPreviewGetCommand;
import net.dravevan._new.application.sync.use_case.sync_preset_preview_get.SyncPresetPreviewGetUseCase;
import net.dravevan._new.application.sync.use_case.sync_preset_previews_get.SyncPresetPreviewsGetCommand;
import net.dravevan._new.application.sync.use_case.sync_preset_previews_get.SyncPresetPreviewsGetUseCase;
import net.dravevan._new.application.sync.use_case.sync_preset_update.SyncPresetUpdateCommand;
import net.dravevan._new.application.sync.use_case.sync_preset_update.SyncPresetUpdateUseCase;
import net.dravevan._new.ui.DravevanUser;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.service.NotFoundException;
import net.dravevan.service.priv.impl.exception.OperationRunningException;

@Slf4j
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class SyncEndpointImpl implements SyncEndpoint {

    @NonNull
    private final SyncPresetCreateUseCase syncPresetCreateUseCase;
    @NonNull
    private final SyncPresetUpdateUseCase syncPresetUpdateUseCase;
    @NonNull
    private final SyncPresetDeleteUseCase syncPresetDeleteUseCase;
    @NonNull
    private final SyncPresetGetUseCase syncPresetGetUseCase;
    @NonNull
    private final SyncPresetPreviewGetUseCase syncPresetGetPreviewUseCase;
    @NonNull
    private final SyncPresetPreviewsGetUseCase syncPresetPreviewsGetUseCase;
    @NonNull
    private final DomainSecurityInfoGetUseCase domainSecurityInfoGetUseCase;
    @NonNull
    private final SyncUseCase syncUseCase;

    /**
     * Logs at info level, then returns the id produced by the create use case; a
     * ValidationException from that use case reaches the caller unchanged.
     */
    @Override
    public long createSyncPreset(@NonNull SyncPresetCreateCommand command, @NonNull DravevanUser dravevanUser) throws ValidationException {
        log.info("User '{}' - '{}' is creating a new sync preset.", dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress());
        return syncPresetCreateUseCase.createPreset(command);
    }

    /**
     * The preset id is read from the command only for the log line. OperationRunningException,
     * NotFoundException and ValidationException from the use case all reach the caller untouched.
     */
    @Override
    public void updateSyncPreset(@NonNull SyncPresetUpdateCommand command, @NonNull DravevanUser dravevanUser) throws OperationRunningException, NotFoundException, ValidationException {
        log.info("User '{}' - '{}' is updating the sync preset with ID = '{}'.",
                dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress(), command.getId());
        syncPresetUpdateUseCase.updatePreset(command);
    }

    /**
     * Only OperationRunningException is declared here, so a missing preset id is left to the
     * delete use case to handle.
     */
    @Override
    public void deleteSyncPreset(@NonNull SyncPresetDeleteCommand command, @NonNull DravevanUser dravevanUser) throws OperationRunningException {
        log.info("User '{}' - '{}' is deleting the sync preset with ID = '{}'.",
                dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress(), command.getSyncPresetId());
        syncPresetDeleteUseCase.deletePreset(command);
    }

    /**
     * Loads the domain model through the get use case, which may throw NotFoundException, and
     * builds a new SyncPresetDto from its fields. Nested parts follow three rules: credentials are
     * always copied, connection details only when present, and advanced settings only for Zabbix
     * presets.
     */
    @Override
    public SyncPresetDto getSyncPreset(@NonNull SyncPresetGetCommand command, @NonNull DravevanUser dravevanUser) throws NotFoundException {
        log.debug("User '{}' - '{}' is fetching the sync preset with ID = '{}'.",
                dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress(), command.getSyncPresetId());

        SyncPresetModel syncPresetModel = syncPresetGetUseCase.get(command);
        SyncPresetDto syncPresetDto = new SyncPresetDto();
        syncPresetDto.setId(syncPresetModel.getId());
        syncPresetDto.setLastSyncTime(syncPresetModel.getLastSyncTime());
        syncPresetDto.setSyncStatus(syncPresetModel.getSyncStatus());
        syncPresetDto.setScheduleId(syncPresetModel.getScheduleId() == null
                ? null : syncPresetModel.getScheduleId());
        syncPresetDto.setTrackDefaultSchedule(syncPresetModel.getTrackDefaultSchedule());
        syncPresetDto.setImporterType(syncPresetModel.getImporterType());

        // Credentials are read with no null check, so the model must always carry them; a preset
        // without credentials ends in NullPointerException. Password and token are copied into the
        // DTO as they are.
        NmsCredentialsModel credentials = syncPresetModel.getCredentials();
        NmsCredentialsDto nmsCredentialsDto = new NmsCredentialsDto();
        nmsCredentialsDto.setId(credentials.getId());
        nmsCredentialsDto.setUsername(credentials.getUsername());
        nmsCredentialsDto.setPassword(credentials.getPassword());
        nmsCredentialsDto.setToken(credentials.getToken());
        syncPresetDto.setCredentials(nmsCredentialsDto);

        // Connection details are optional. When the model has none, setConnectionDetails is never
        // called and the DTO keeps whatever default it was created with.
        NmsConnectionDetailsModel connectionDetailsModel = syncPresetModel.getConnectionDetails();
        if (connectionDetailsModel != null) {
            NmsConnectionDetailsDto nmsConnectionDetailsDto = new NmsConnectionDetailsDto();
            nmsConnectionDetailsDto.setId(connectionDetailsModel.getId());
            nmsConnectionDetailsDto.setAddress(connectionDetailsModel.getAddress());
            nmsConnectionDetailsDto.setPort(connectionDetailsModel.getPort());
            nmsConnectionDetailsDto.setSkipCertCheck(connectionDetailsModel.isSkipCertCheck());
            syncPresetDto.setConnectionDetails(nmsConnectionDetailsDto);
        }

        // Advanced settings are mapped only when the importer type is ZABBIX; for any other type
        // they are ignored even if the model holds them. For ZABBIX presets the model's advanced
        // settings must not be null, or the getId call below throws.
        if (syncPresetModel.getImporterType() == ImporterType.ZABBIX) {
            NmsAdvancedSettingsDto nmsAdvancedSettingsDto = new NmsAdvancedSettingsDto();
            NmsAdvancedSettingsModel advancedSettingsModel = syncPresetModel.getAdvancedSettings();
            nmsAdvancedSettingsDto.setId(advancedSettingsModel.getId());
            nmsAdvancedSettingsDto.setZabbixAddressPriority(advancedSettingsModel.getZabbixAddressPriority());
            nmsAdvancedSettingsDto.setZabbixDescriptionPriority(advancedSettingsModel.getZabbixDescriptionPriority());
            syncPresetDto.setAdvancedSettings(nmsAdvancedSettingsDto);
        }

        // Each rule model becomes a new SyncRuleDto carrying its id, target zone and source.
        // LinkedHashSet keeps the rules in the order the model's collection yields them, and DTOs
        // that are equal under SyncRuleDto's equals collapse into one entry.
        Set<SyncRuleDto> syncRuleDtos = syncPresetModel.getSyncRules().stream().map(syncRuleModel -> {
            SyncRuleDto syncRuleDto = new SyncRuleDto();
            syncRuleDto.setId(syncRuleModel.getId());
            syncRuleDto.setToZoneId(syncRuleModel.getToZoneId());
            syncRuleDto.setSyncFrom(syncRuleModel.getSyncFrom());
            return syncRuleDto;
        }).collect(Collectors.toCollection(LinkedHashSet::new));
        syncPresetDto.setSyncRules(syncRuleDtos);

        return syncPresetDto;
    }

    /**
     * Uses the same converter as the list method, so a single preview and each listed preview have
     * identical DTO shapes.
     */
    @Override
    public SyncPresetPreviewDto getSyncPresetPreview(@NonNull SyncPresetPreviewGetCommand command, @NonNull DravevanUser dravevanUser) throws NotFoundException {
        log.debug("User '{}' - '{}' is fetching a preview for the sync preset with ID = '{}'.",
                dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress(), command.getSyncPresetId());
        return convert(syncPresetGetPreviewUseCase.get(command));
    }

    /**
     * Converts every preview the use case returns while keeping its order; an empty result gives
     * an empty set. No checked exception is declared, unlike the single-preview lookup.
     */
    @Override
    public Set<SyncPresetPreviewDto> getSyncPresetPreviews(@NonNull SyncPresetPreviewsGetCommand command, @NonNull DravevanUser dravevanUser) {
        log.debug("User '{}' - '{}' is fetching previews for sync presets.",
                dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress());
        return syncPresetPreviewsGetUseCase.get(command).stream()
                .map(this::convert)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * Only the accessible zones are taken from the use-case result and placed into a fresh DTO;
     * any other data in that result is dropped.
     */
    @Override
    public DomainSecurityInfoDto getDomainSecurityInfo(@NonNull DomainSecurityInfoGetCommand command, @NonNull DravevanUser dravevanUser) {
        log.debug("User '{}' - '{}' is fetching domain security info.",
                dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress());
        DomainSecurityInfoDto domainSecurityInfoDto = new DomainSecurityInfoDto();
        domainSecurityInfoDto.setAccessibleZones(domainSecurityInfoGetUseCase.getDomainSecurityInfo(command).getAccessibleZones());
        return domainSecurityInfoDto;
    }

    /**
     * Runs the import described by the preset id in the command through the NMS path of the sync
     * use case. A SyncOperationException from it propagates to the caller.
     */
    @Override
    public void runSync(@NonNull NmsImportCommand command, @NonNull DravevanUser dravevanUser) throws SyncOperationException {
        log.info("User '{}' - '{}' is running sync defined by preset with ID = '{}'.",
                dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress(), command.getSyncPresetId());
        syncUseCase.importDevicesFromNms(command);
    }

    /**
     * One of two runImport overloads. Java picks between them at compile time from the command's
     * declared type: CsvImportCommand goes here, AddressListImportCommand to the method below.
     */
    @Override
    public void runImport(@NonNull CsvImportCommand command, @NonNull DravevanUser dravevanUser) throws SyncOperationException {
        log.info("User '{}' - '{}' is running import from CSV file.",
                dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress());
        syncUseCase.importDevicesFromCsv(command);
    }

    /**
     * Address-list counterpart of the CSV overload above; both delegate to the same SyncUseCase
     * instance, only through different methods.
     */
    @Override
    public void runImport(@NonNull AddressListImportCommand command, @NonNull DravevanUser dravevanUser) throws SyncOperationException {
        log.info("User '{}' - '{}' is running import from address list.",
                dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress());
        syncUseCase.importDevicesFromAddressList(command);
    }

    /**
     * The answer is global and comes straight from the sync use case; the user only appears in the
     * debug log and does not narrow the query.
     */
    @Override
    public boolean isAnySyncOrImportRunning(@NonNull DravevanUser dravevanUser) {
        log.debug("User '{}' - '{}' is requesting info whether any sync or import is running",
                dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress());
        return syncUseCase.isAnySyncOrImportRunning();
    }

    /**
     * Returns the domain SyncStatus as the use case gives it for the importer type named in the
     * command, with no DTO conversion, unlike the preset reads.
     */
    @Override
    public SyncStatus getSyncOrImportStatus(@NonNull SyncStatusGetCommand command, @NonNull DravevanUser dravevanUser) {
        log.debug("User '{}' - '{}' is requesting sync or import status of '{}'",
                dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress(), command.getImporterType());
        return syncUseCase.getSyncOrImportStatus(command);
    }

    /**
     * Shared by both preview methods. The sync status is sent as its toString text, so a preview
     * with a null status throws NullPointerException. The rules count is unboxed with longValue,
     * which also throws on null; a count of 3 becomes 3L. The server address is stored in the
     * DTO's server field.
     */
    @NonNull
    private SyncPresetPreviewDto convert(@NonNull SyncPresetPreview syncPresetPreview) {
        SyncPresetPreviewDto syncPresetPreviewDto = new SyncPresetPreviewDto();
        syncPresetPreviewDto.setId(syncPresetPreview.getId());
        syncPresetPreviewDto.setImporterType(syncPresetPreview.getImporterType());
        syncPresetPreviewDto.setSyncStatus(syncPresetPreview.getSyncStatus().toString());
        syncPresetPreviewDto.setLastSyncTime(syncPresetPreview.getLastSyncTime());
        syncPresetPreviewDto.setServer(syncPresetPreview.getServerAddress());
        syncPresetPreviewDto.setSyncRulesCount(syncPresetPreview.getSyncRulesCount().longValue());
        syncPresetPreviewDto.setScheduleName(syncPresetPreview.getScheduleName());
        return syncPresetPreviewDto;
    }
}

/*
 * Adapts the web layer to the network-management sync use cases. Each public method logs the
 * caller's username and most valuable IP address, then hands its command to one injected use case.
 * Preset lookups copy the returned domain models into DTOs, while the create, update, delete, sync
 * and import methods pass commands through unchanged and let use-case exceptions reach the caller.
 * Calls that change data or start work are logged at info level and read-only calls at debug. The
 * single and bulk preview lookups share one private converter. The only state is the final
 * use-case references, so calls may come in any order.
 */
package software.pritanor.dravevan.nms.impl.adapter.web.vaadin;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.exception.NotFoundException;
import net.dravevan.common.exception.OperationRunningException;
import net.dravevan.common.exception.ValidationException;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.job.sync.preset.SyncPresetPreview;
import net.dravevan.data.repository.job.sync.preset.SyncStatus;
import net.dravevan.data.schema.job.sync.ImporterType;

import software.pritanor.dravevan.nms.impl.adapter.web.vaadin.dto.DomainSecurityInfoDto;
import software.pritanor.dravevan.nms.impl.adapter.web.vaadin.dto.NmsAdvancedSettingsDto;
import software.pritanor.dravevan.nms.impl.adapter.web.vaadin.dto.NmsConnectionDetailsDto;
import software.pritanor.dravevan.nms.impl.adapter.web.vaadin.dto.NmsCredentialsDto;
import software.pritanor.dravevan.nms.impl.adapter.web.vaadin.dto.SyncPresetDto;
import software.pritanor.dravevan.nms.impl.adapter.web.vaadin.dto.SyncPresetPreviewDto;
import software.pritanor.dravevan.nms.impl.adapter.web.vaadin.dto.SyncRuleDto;
import software.pritanor.dravevan.nms.spi.domain.NmsAdvancedSettingsModel;
import software.pritanor.dravevan.nms.spi.domain.NmsConnectionDetailsModel;
import software.pritanor.dravevan.nms.spi.domain.NmsCredentialsModel;
import software.pritanor.dravevan.nms.spi.domain.SyncPresetModel;
import software.pritanor.dravevan.nms.spi.use_case.SyncOperationException;
import software.pritanor.dravevan.nms.spi.use_case.domain_security_info_get.DomainSecurityInfoGetCommand;
import software.pritanor.dravevan.nms.spi.use_case.domain_security_info_get.DomainSecurityInfoGetUseCase;
import software.pritanor.dravevan.nms.spi.use_case.sync.AddressListImportCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync.CsvImportCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync.NmsImportCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync.SyncStatusGetCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync.SyncUseCase;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_create.SyncPresetCreateCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_create.SyncPresetCreateUseCase;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_delete.SyncPresetDeleteCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_delete.SyncPresetDeleteUseCase;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_get.SyncPresetGetCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_get.SyncPresetGetUseCase;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_preview_get.SyncPresetPreviewGetCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_preview_get.SyncPresetPreviewGetUseCase;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_previews_get.SyncPresetPreviewsGetCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_previews_get.SyncPresetPreviewsGetUseCase;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_update.SyncPresetUpdateCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_update.SyncPresetUpdateUseCase;

@Slf4j
@Builder
public class SyncEndpointImpl implements SyncEndpoint {
    
    @NonNull
    private final SyncPresetCreateUseCase syncPresetCreateUseCase;
    @NonNull
    private final SyncPresetUpdateUseCase syncPresetUpdateUseCase;
    @NonNull
    private final SyncPresetDeleteUseCase syncPresetDeleteUseCase;
    @NonNull
    private final SyncPresetGetUseCase syncPresetGetUseCase;
    /**
     * Serves getSyncPresetPreview for a single preset, while the next field serves the bulk
     * preview lookup.
     */
    @NonNull
    private final SyncPresetPreviewGetUseCase syncPresetGetPreviewUseCase;
    @NonNull
    private final SyncPresetPreviewsGetUseCase syncPresetPreviewsGetUseCase;
    @NonNull
    private final DomainSecurityInfoGetUseCase domainSecurityInfoGetUseCase;
    /**
     * Shared by five methods: the NMS sync, both import overloads, the running check and the
     * status lookup.
     */
    @NonNull
    private final SyncUseCase syncUseCase;
    
    /**
     * Returns the ID produced by the create use case. The log line runs before delegation, so an
     * attempt is recorded even when the use case throws ValidationException.
     */
    @Override
    public long createSyncPreset(@NonNull SyncPresetCreateCommand command, @NonNull DravevanUser dravevanUser) throws ValidationException {
        // Lombok's @NonNull on the parameters inserts null checks that throw before this log
        // statement is reached.
        log.info("User '{}' - '{}' is creating a new sync preset.",
                dravevanUser.getUsername(),
                dravevanUser.getUserOrigin().getMostValuableIpAddress());
        return this.syncPresetCreateUseCase.createPreset(command);
    }
    
    /**
     * Logs the preset ID taken from the command, then delegates. OperationRunningException,
     * NotFoundException and ValidationException come from the use case and pass through untouched.
     */
    @Override
    public void updateSyncPreset(@NonNull SyncPresetUpdateCommand command, @NonNull DravevanUser dravevanUser) throws OperationRunningException, NotFoundException, ValidationException {
        log.info("User '{}' - '{}' is updating the sync preset with ID = '{}'.",
                dravevanUser.getUsername(),
                dravevanUser.getUserOrigin().getMostValuableIpAddress(),
                command.getId());
        this.syncPresetUpdateUseCase.updatePreset(command);
    }
    
    /**
     * Only OperationRunningException is declared here, so the delete use case reports nothing else
     * as a checked exception.
     */
    @Override
    public void deleteSyncPreset(@NonNull SyncPresetDeleteCommand command, @NonNull DravevanUser dravevanUser) throws OperationRunningException {
        log.info("User '{}' - '{}' is deleting the sync preset with ID = '{}'.",
                dravevanUser.getUsername(),
                dravevanUser.getUserOrigin().getMostValuableIpAddress(),
                command.getSyncPresetId());
        this.syncPresetDeleteUseCase.deletePreset(command);
    }
    
    /**
     * Builds the full editable view of one preset by copying the model field by field into a fresh
     * DTO tree. NotFoundException from the lookup propagates before any DTO is created.
     */
    @Override
    public SyncPresetDto getSyncPreset(@NonNull SyncPresetGetCommand command, @NonNull DravevanUser dravevanUser) throws NotFoundException {
        log.debug("User '{}' - '{}' is fetching the sync preset with ID = '{}'.",
                dravevanUser.getUsername(),
                dravevanUser.getUserOrigin().getMostValuableIpAddress(),
                command.getSyncPresetId());
        
        final SyncPresetModel syncPresetModel = this.syncPresetGetUseCase.get(command);
        final SyncPresetDto syncPresetDto = new SyncPresetDto();
        syncPresetDto.setId(syncPresetModel.getId());
        syncPresetDto.setLastSyncTime(syncPresetModel.getLastSyncTime());
        syncPresetDto.setSyncStatus(syncPresetModel.getSyncStatus());
        syncPresetDto.setScheduleId(syncPresetModel.getScheduleId() == null ? null : syncPresetModel.getScheduleId());
        syncPresetDto.setTrackDefaultSchedule(syncPresetModel.getTrackDefaultSchedule());
        syncPresetDto.setImporterType(syncPresetModel.getImporterType());

        // Unlike connection details, credentials are read without a null check, so the model must
        // always carry a credentials object here. The password and token are copied into the DTO
        // as they stand.
        final NmsCredentialsModel credentialsModel = syncPresetModel.getCredentials();
        final NmsCredentialsDto nmsCredentialsDto = new NmsCredentialsDto();
        nmsCredentialsDto.setId(credentialsModel.getId());
        nmsCredentialsDto.setUsername(credentialsModel.getUsername());
        nmsCredentialsDto.setPassword(credentialsModel.getPassword());
        nmsCredentialsDto.setToken(credentialsModel.getToken());
        syncPresetDto.setCredentials(nmsCredentialsDto);

        final NmsConnectionDetailsModel connectionDetailsModel = syncPresetModel.getConnectionDetails();
        // Connection details are optional. When the model has none, the DTO's connection details
        // are simply never set.
        if (connectionDetailsModel != null) {
            final NmsConnectionDetailsDto nmsConnectionDetailsDto = new NmsConnectionDetailsDto();
            nmsConnectionDetailsDto.setId(connectionDetailsModel.getId());
            nmsConnectionDetailsDto.setAddress(connectionDetailsModel.getAddress());
            nmsConnectionDetailsDto.setPort(connectionDetailsModel.getPort());
            nmsConnectionDetailsDto.setSkipCertCheck(connectionDetailsModel.isSkipCertCheck());
            syncPresetDto.setConnectionDetails(nmsConnectionDetailsDto);
        }

        // Advanced settings are copied only for ZABBIX presets, and for those the model's settings
        // must be non-null. For every other importer type, the DTO's advanced settings stay unset.
        if (syncPresetModel.getImporterType() == ImporterType.ZABBIX) {
            final NmsAdvancedSettingsDto nmsAdvancedSettingsDto = new NmsAdvancedSettingsDto();
            final NmsAdvancedSettingsModel advancedSettingsModel = syncPresetModel.getAdvancedSettings();
            nmsAdvancedSettingsDto.setId(advancedSettingsModel.getId());
            nmsAdvancedSettingsDto.setZabbixAddressPriority(advancedSettingsModel.getZabbixAddressPriority());
            nmsAdvancedSettingsDto.setZabbixDescriptionPriority(advancedSettingsModel.getZabbixDescriptionPriority());
            syncPresetDto.setAdvancedSettings(nmsAdvancedSettingsDto);
        }

        // Collecting into a LinkedHashSet keeps the order in which the model yields its rules.
        // Rules whose DTOs compare equal under SyncRuleDto's equality collapse into one entry.
        final Set<SyncRuleDto> syncRuleDtos = syncPresetModel.getSyncRules().stream().map(syncRuleModel -> {
            final SyncRuleDto syncRuleDto = new SyncRuleDto();
            syncRuleDto.setId(syncRuleModel.getId());
            syncRuleDto.setToZoneId(syncRuleModel.getToZoneId());
            syncRuleDto.setSyncFrom(syncRuleModel.getSyncFrom());
            
            return syncRuleDto;
        }).collect(Collectors.toCollection(LinkedHashSet::new));
        syncPresetDto.setSyncRules(syncRuleDtos);
        return syncPresetDto;
    }

    /**
     * The preview use case returns a SyncPresetPreview, which the shared convert method turns into
     * the DTO. NotFoundException passes straight through.
     */
    @Override
    public SyncPresetPreviewDto getSyncPresetPreview(@NonNull SyncPresetPreviewGetCommand command, @NonNull DravevanUser dravevanUser) throws NotFoundException {
        log.debug("User '{}' - '{}' is fetching a preview for the sync preset with ID = '{}'.",
                dravevanUser.getUsername(),
                dravevanUser.getUserOrigin().getMostValuableIpAddress(),
                command.getSyncPresetId());
        return this.convert(this.syncPresetGetPreviewUseCase.get(command));
    }
    
    @Override
    public Set<SyncPresetPreviewDto> getSyncPresetPreviews(@NonNull SyncPresetPreviewsGetCommand command, @NonNull DravevanUser dravevanUser) {
        log.debug("User '{}' - '{}' is fetching previews for sync presets.",
                dravevanUser.getUsername(),
                dravevanUser.getUserOrigin().getMostValuableIpAddress());
        // Each preview goes through the same convert method as the single lookup. The
        // LinkedHashSet keeps the use case's ordering, and an empty result from the use case
        // yields an empty set.
        return this.syncPresetPreviewsGetUseCase.get(command).stream()
                .map(this::convert)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }
    
    /**
     * Only the accessible zones are carried over from the use case's result into a new DTO.
     */
    @Override
    public DomainSecurityInfoDto getDomainSecurityInfo(@NonNull DomainSecurityInfoGetCommand command, @NonNull DravevanUser dravevanUser) {
        log.debug("User '{}' - '{}' is fetching domain security info.",
                dravevanUser.getUsername(),
                dravevanUser.getUserOrigin().getMostValuableIpAddress());

        final DomainSecurityInfoDto domainSecurityInfoDto = new DomainSecurityInfoDto();
        domainSecurityInfoDto.setAccessibleZones(this.domainSecurityInfoGetUseCase.getDomainSecurityInfo(command).getAccessibleZones());
        return domainSecurityInfoDto;
    }
    
    /**
     * Starts the import for the preset named in the command. SyncOperationException from the use
     * case is rethrown unchanged.
     */
    @Override
    public void runSync(@NonNull NmsImportCommand command, @NonNull DravevanUser dravevanUser) throws SyncOperationException {
        log.info("User '{}' - '{}' is running sync defined by preset with ID = '{}'.",
                dravevanUser.getUsername(),
                dravevanUser.getUserOrigin().getMostValuableIpAddress(),
                command.getSyncPresetId());
        this.syncUseCase.importDevicesFromNms(command);
    }
    
    /**
     * The two runImport overloads are chosen by the static type of the command: this CSV variant
     * delegates to importDevicesFromCsv, and the address-list variant delegates to
     * importDevicesFromAddressList.
     */
    @Override
    public void runImport(@NonNull CsvImportCommand command, @NonNull DravevanUser dravevanUser) throws SyncOperationException {
        log.info("User '{}' - '{}' is running import from CSV file.",
                dravevanUser.getUsername(),
                dravevanUser.getUserOrigin().getMostValuableIpAddress());
        this.syncUseCase.importDevicesFromCsv(command);
    }

    @Override
    public void runImport(@NonNull AddressListImportCommand command, @NonNull DravevanUser dravevanUser) throws SyncOperationException {
        log.info("User '{}' - '{}' is running import from address list.",
                dravevanUser.getUsername(),
                dravevanUser.getUserOrigin().getMostValuableIpAddress());
        this.syncUseCase.importDevicesFromAddressList(command);
    }

    /**
     * Takes no command: the user is needed only for the log line, and the answer comes straight
     * from the sync use case.
     */
    @Override
    public boolean isAnySyncOrImportRunning(@NonNull DravevanUser dravevanUser) {
        log.debug("User '{}' - '{}' is requesting info whether any sync or import is running",
                dravevanUser.getUsername(),
                dravevanUser.getUserOrigin().getMostValuableIpAddress());
        return this.syncUseCase.isAnySyncOrImportRunning();
    }

    /**
     * The command's importer type selects which status is returned. Unlike the preview DTO, the
     * SyncStatus value is passed back as it is, not converted to a string.
     */
    @Override
    public SyncStatus getSyncOrImportStatus(@NonNull SyncStatusGetCommand command, @NonNull DravevanUser dravevanUser) {
        log.debug("User '{}' - '{}' is requesting sync or import status of '{}'",
                dravevanUser.getUsername(),
                dravevanUser.getUserOrigin().getMostValuableIpAddress(),
                command.getImporterType());

        return this.syncUseCase.getSyncOrImportStatus(command);
    }

    /**
     * Maps a repository preview to its DTO. The status becomes its toString() text, the server
     * address fills the DTO's server field, and longValue() unboxes the rule count, so a preview
     * without a status or rule count would throw NullPointerException.
     */
    @NonNull
    private SyncPresetPreviewDto convert(@NonNull SyncPresetPreview syncPresetPreview) {
        final SyncPresetPreviewDto syncPresetPreviewDto = new SyncPresetPreviewDto();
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

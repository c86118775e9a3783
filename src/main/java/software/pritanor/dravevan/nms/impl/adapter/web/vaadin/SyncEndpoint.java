package software.pritanor.dravevan.nms.impl.adapter.web.vaadin;

import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.exception.NotFoundException;
import net.dravevan.common.exception.OperationRunningException;
import net.dravevan.common.exception.ValidationException;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.job.sync.preset.SyncStatus;

import software.pritanor.dravevan.nms.impl.adapter.web.vaadin.dto.DomainSecurityInfoDto;
import software.pritanor.dravevan.nms.impl.adapter.web.vaadin.dto.SyncPresetDto;
import software.pritanor.dravevan.nms.impl.adapter.web.vaadin.dto.SyncPresetPreviewDto;
import software.pritanor.dravevan.nms.spi.use_case.SyncOperationException;
import software.pritanor.dravevan.nms.spi.use_case.domain_security_info_get.DomainSecurityInfoGetCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync.AddressListImportCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync.CsvImportCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync.NmsImportCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync.SyncStatusGetCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_create.SyncPresetCreateCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_delete.SyncPresetDeleteCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_get.SyncPresetGetCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_preview_get.SyncPresetPreviewGetCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_previews_get.SyncPresetPreviewsGetCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_update.SyncPresetUpdateCommand;

/**
 * Operations specific to running synchronization of devices - NMS or CSV type
 */
public interface SyncEndpoint {

    /**
     * Create a new Sync Preset
     *
     * @return id of the persisted preset
     */
    long createSyncPreset(@NonNull SyncPresetCreateCommand command, @NonNull DravevanUser user) throws ValidationException;

    /**
     * Update existing Sync Preset
     */
    void updateSyncPreset(@NonNull SyncPresetUpdateCommand command, @NonNull DravevanUser user) throws OperationRunningException, NotFoundException, ValidationException;

    /**
     * Delete existing Sync Preset
     */
    void deleteSyncPreset(@NonNull SyncPresetDeleteCommand command, @NonNull DravevanUser user) throws ValidationException, OperationRunningException;

    /**
     * Get sync preset details
     */
    SyncPresetDto getSyncPreset(@NonNull SyncPresetGetCommand command, @NonNull DravevanUser user) throws NotFoundException;

    /**
     * Query for a single Sync Preset Preview
     */
    SyncPresetPreviewDto getSyncPresetPreview(@NonNull SyncPresetPreviewGetCommand command, @NonNull DravevanUser user) throws NotFoundException;

    /**
     * Query for more than one Sync Preset Preview
     */
    Set<SyncPresetPreviewDto> getSyncPresetPreviews(@NonNull SyncPresetPreviewsGetCommand command, @NonNull DravevanUser user);

    /**
     * Query for Domain Security Info
     */
    DomainSecurityInfoDto getDomainSecurityInfo(@NonNull DomainSecurityInfoGetCommand command, @NonNull DravevanUser user);

    /**
     * Execute an NMS device discovery with the selected Job
     */
    void runSync(@NonNull NmsImportCommand command, @NonNull DravevanUser user) throws SyncOperationException;

    /**
     * Execute a CSV file discovery with the selected Job
     */
    void runImport(@NonNull CsvImportCommand command, @NonNull DravevanUser user) throws SyncOperationException;

    /**
     * Execute an Address List discovery with the selected Job
     */
    void runImport(@NonNull AddressListImportCommand command, @NonNull DravevanUser user) throws SyncOperationException;

    /**
     * Check whether any sync or import is running, whether NMS sync, CSV import or Address List
     * import. Like every method here, it requires a non-null user.
     */
    boolean isAnySyncOrImportRunning(@NonNull DravevanUser user);

    /**
     * Get the status for a CSV/NMS sync operation
     */
    SyncStatus getSyncOrImportStatus(@NonNull SyncStatusGetCommand command, @NonNull DravevanUser user);
}

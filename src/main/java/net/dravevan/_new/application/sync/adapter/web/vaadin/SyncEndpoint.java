package net.dravevan._new.application.sync.adapter.web.vaadin;

import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.ValidationException;
import net.dravevan._new.application.sync.adapter.web.vaadin.dto.DomainSecurityInfoDto;
import net.dravevan._new.application.sync.adapter.web.vaadin.dto.SyncPresetDto;
import net.dravevan._new.application.sync.adapter.web.vaadin.dto.SyncPresetPreviewDto;
import net.dravevan._new.application.sync.domain.SyncStatus;
import net.dravevan._new.application.sync.use_case.SyncOperationException;
import net.dravevan._new.application.sync.use_case.command.AddressListImportCommand;
import net.dravevan._new.application.sync.use_case.command.CsvImportCommand;
import net.dravevan._new.application.sync.use_case.command.NmsImportCommand;
import net.dravevan._new.application.sync.use_case.domain_security_info_get.DomainSecurityInfoGetCommand;
import net.dravevan._new.application.sync.use_case.sync.SyncStatusGetCommand;
import net.dravevan._new.application.sync.use_case.sync_preset_create.SyncPresetCreateCommand;
import net.dravevan._new.application.sync.use_case.sync_preset_delete.SyncPresetDeleteCommand;
import net.dravevan._new.application.sync.use_case.sync_preset_get.SyncPresetGetCommand;
import net.dravevan._new.application.sync.use_case.sync_preset_preview_get.SyncPresetPreviewGetCommand;
import net.dravevan._new.application.sync.use_case.sync_preset_previews_get.SyncPresetPreviewsGetCommand;
import net.dravevan._new.application.sync.use_case.sync_preset_update.SyncPresetUpdateCommand;
import net.dravevan._new.ui.DravevanUser;
import net.dravevan.service.NotFoundException;
import net.dravevan.service.priv.impl.exception.OperationRunningException;

public interface SyncEndpoint {

    /**
     * Create a sync preset, {@link net.dravevan._new.application.sync.domain.SyncPreset}
     *
     * @param syncPresetCreateCommand command holding sync preset data
     * @return ID of the newly created sync preset
     * @throws ValidationException on validation issues
     */
    long createSyncPreset(@NonNull SyncPresetCreateCommand syncPresetCreateCommand, @NonNull DravevanUser dravevanUser)
            throws ValidationException;

    /**
     * Update a sync preset
     *
     * @param syncPresetUpdateCommand command holding sync preset data
     * @throws OperationRunningException if a sync through this preset is running
     * @throws NotFoundException         if no sync preset with provided ID exists
     * @throws ValidationException       on validation issues
     */
    void updateSyncPreset(@NonNull SyncPresetUpdateCommand syncPresetUpdateCommand, @NonNull DravevanUser dravevanUser)
            throws OperationRunningException, NotFoundException, ValidationException;

    /**
     * Delete a sync preset
     *
     * @param syncPresetDeleteCommand command holding data
     * @throws ValidationException       on validation issues
     * @throws OperationRunningException if a sync through this preset is running
     */
    void deleteSyncPreset(@NonNull SyncPresetDeleteCommand syncPresetDeleteCommand, @NonNull DravevanUser dravevanUser)
            throws ValidationException, OperationRunningException;

    /**
     * Get sync preset with the provided ID
     *
     * @param syncPresetGetCommand command holding data
     * @return gathered sync preset, successfully if found
     * @throws NotFoundException if no sync preset is found with the provided ID
     */
    SyncPresetDto getSyncPreset(@NonNull SyncPresetGetCommand syncPresetGetCommand, @NonNull DravevanUser dravevanUser)
            throws NotFoundException;

    /**
     * Get sync instance preset preview with the provided sync instance ID
     *
     * @param syncPresetPreviewGetCommand command holding data
     * @return gathered preset preview with information about a sync instance
     * @throws NotFoundException if no sync preset is found with the provided ID
     */
    SyncPresetPreviewDto getSyncPresetPreview(@NonNull SyncPresetPreviewGetCommand syncPresetPreviewGetCommand,
                                              @NonNull DravevanUser dravevanUser)
            throws NotFoundException;

    /**
     * Get gathered all sync instance presets
     *
     * @param syncPresetPreviewsGetCommand a command
     * @return set of gathered presets
     */
    Set<SyncPresetPreviewDto> getSyncPresetPreviews(@NonNull SyncPresetPreviewsGetCommand syncPresetPreviewsGetCommand,
                                                    @NonNull DravevanUser dravevanUser);

    /**
     * Get information about the provided domain
     *
     * @param domainSecurityInfoGetCommand command holding data
     * @return security information about the domain
     */
    DomainSecurityInfoDto getDomainSecurityInfo(@NonNull DomainSecurityInfoGetCommand domainSecurityInfoGetCommand,
                                                @NonNull DravevanUser dravevanUser);

    /**
     * Run a sync operation with the provided command
     *
     * @param command command holding data
     * @throws SyncOperationException on issue during sync operation
     */
    void runSync(@NonNull NmsImportCommand command, @NonNull DravevanUser dravevanUser)
            throws SyncOperationException;

    /**
     * Run a CSV import operation with the provided command
     *
     * @param command command holding data
     * @throws SyncOperationException on issue during import operation
     */
    void runImport(@NonNull CsvImportCommand command, @NonNull DravevanUser dravevanUser)
            throws SyncOperationException;

    /**
     * Run an address list import operation with the provided command
     *
     * @param command command holding data
     * @throws SyncOperationException on issue during import operation
     */
    void runImport(@NonNull AddressListImportCommand command, @NonNull DravevanUser dravevanUser)
            throws SyncOperationException;

    /**
     * Check if any sync or import is running
     *
     * @return true if sync or import, else false
     */
    boolean isAnySyncOrImportRunning(@NonNull DravevanUser dravevanUser);

    /**
     * Get sync or import status for the provided command
     *
     * @param command command holding data
     * @return status of the sync or import operation
     */
    SyncStatus getSyncOrImportStatus(@NonNull SyncStatusGetCommand command, @NonNull DravevanUser dravevanUser);
}

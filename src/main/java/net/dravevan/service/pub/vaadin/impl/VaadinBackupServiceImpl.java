/*
 * Gives the Vaadin UI layer access to backups and to dynamic backup filters. Backup loading and
 * search setup data go through PrivateBackupService, while filter create, update, delete, get and
 * device listing each go to their own use case. No state is held beyond these injected
 * collaborators, and each method passes its argument on and returns the collaborator's result
 * unchanged. Instances come from the Lombok builder; the @NonNull fields make build() throw
 * NullPointerException if any collaborator was not set.
 */
package net.dravevan.service.pub.vaadin.impl;

import java.util.Set;

import javax.validation.constraints.NotNull;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.backup.use_case.filter.filter_create.DynamicBackupFiltersCreateCommand;
import net.dravevan._new.application.backup.use_case.filter.filter_create.DynamicBackupFiltersCreateUseCase;
import net.dravevan._new.application.backup.use_case.filter.filter_delete.DynamicBackupFiltersDeleteCommand;
import net.dravevan._new.application.backup.use_case.filter.filter_delete.DynamicBackupFiltersDeleteUseCase;
import net.dravevan._new.application.backup.use_case.filter.filter_get.DynamicBackupFiltersGetCommand;
import net.dravevan._new.application.backup.use_case.filter.filter_get.DynamicBackupFiltersGetUseCase;
import net.dravevan._new.application.backup.use_case.filter.filter_list.DeviceDynamicBackupFiltersGetCommand;
import net.dravevan._new.application.backup.use_case.filter.filter_list.DeviceDynamicBackupFiltersGetUseCase;
import net.dravevan._new.application.backup.use_case.filter.filter_update.DynamicBackupFiltersUpdateCommand;
import net.dravevan._new.application.backup.use_case.filter.filter_update.DynamicBackupFiltersUpdateUseCase;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.backup.filter.DeviceDynamicBackupFilterDto;
import net.dravevan.data.repository.backup.filter.DynamicBackupFilterCountDto;
import net.dravevan.data.repository.backup.filter.DynamicBackupFilterDto;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.dto.ConfigSearchInitDataDto;
import net.dravevan.service.priv.PrivateBackupService;
import net.dravevan.service.pub.vaadin.VaadinBackupService;

@Builder
@Slf4j
public class VaadinBackupServiceImpl implements VaadinBackupService {
    /**
     * Serves the two backup methods below; every filter operation bypasses it and uses a use case
     * instead.
     */
    @NonNull
    private final PrivateBackupService privateBackupService;

    @NonNull
    private final DynamicBackupFiltersCreateUseCase dynamicBackupFiltersCreateUseCase;

    @NonNull
    private final DynamicBackupFiltersUpdateUseCase dynamicBackupFiltersUpdateUseCase;

    @NonNull
    private final DynamicBackupFiltersDeleteUseCase dynamicBackupFiltersDeleteUseCase;

    /**
     * Shared by the filter listing and the filter count, so both read through the same command
     * type.
     */
    @NonNull
    private final DynamicBackupFiltersGetUseCase dynamicBackupFiltersGetUseCase;

    /**
     * Shared by the device filter listing and the device filter count.
     */
    @NonNull
    private final DeviceDynamicBackupFiltersGetUseCase deviceDynamicBackupFiltersGetUseCase;

    @Override
    public BackupEntity getBackupAndFetchDevice(@NonNull BackupEntity backup, @NonNull DravevanUser dravevanUser) {
        log.trace("User '{}' getting backup and its device", dravevanUser.getUsername());
        return privateBackupService.loadBackupWithDevice(backup);
    }

    @Override
    public ConfigSearchInitDataDto getConfigSearchInitialData(@NonNull DravevanUser dravevanUser) {
        log.trace("User '{}' getting search config initial data'", dravevanUser.getUsername());
        // The user's account, not the user, is what the setup data is looked up by.
        return privateBackupService.getConfigSearchInitData(dravevanUser.getAccount());
    }

    @Override
    public void createDynamicBackupFilter(DynamicBackupFiltersCreateCommand dynamicBackupFiltersCreateCommand) {
        dynamicBackupFiltersCreateUseCase.createBackupFilter(dynamicBackupFiltersCreateCommand);
    }

    @Override
    public void updateBackupFilter(@NotNull DynamicBackupFiltersUpdateCommand dynamicBackupFiltersUpdateCommand) {
        dynamicBackupFiltersUpdateUseCase.updateBackupFilter(dynamicBackupFiltersUpdateCommand);
    }

    @Override
    public Set<DynamicBackupFilterDto> getDynamicBackupFilters(DynamicBackupFiltersGetCommand dynamicBackupFiltersGetCommand) {
        return dynamicBackupFiltersGetUseCase.getBackupFilters(dynamicBackupFiltersGetCommand);
    }

    @Override
    public DynamicBackupFilterCountDto countDynamicBackupFilters(DynamicBackupFiltersGetCommand dynamicBackupFiltersGetCommand) {
        return dynamicBackupFiltersGetUseCase.countBackupFilters(dynamicBackupFiltersGetCommand);
    }

    @Override
    public Set<DeviceDynamicBackupFilterDto> getDeviceDynamicBackupFilters(DeviceDynamicBackupFiltersGetCommand deviceDynamicBackupFiltersGetCommand) {
        return deviceDynamicBackupFiltersGetUseCase.getBackupFilters(deviceDynamicBackupFiltersGetCommand);
    }

    @Override
    public long countDeviceDynamicBackupFilters(DeviceDynamicBackupFiltersGetCommand deviceDynamicBackupFiltersGetCommand) {
        return deviceDynamicBackupFiltersGetUseCase.countBackupFilters(deviceDynamicBackupFiltersGetCommand);
    }

    @Override
    public void deleteDynamicBackupFilter(DynamicBackupFiltersDeleteCommand dynamicBackupFiltersDeleteCommand) {
        dynamicBackupFiltersDeleteUseCase.deleteBackupFilter(dynamicBackupFiltersDeleteCommand);
    }
}

/*
 * Declares the backup operations the Vaadin UI calls: resolving a backup entity for a user,
 * loading initial data for configuration search, and creating, updating, deleting, listing and
 * counting dynamic backup filters, each passed in as a command object.
 */
package net.dravevan.service.pub.vaadin;

import java.util.Set;

import javax.validation.constraints.NotNull;

import lombok.NonNull;

import net.dravevan._new.application.backup.use_case.filter.filter_create.DynamicBackupFiltersCreateCommand;
import net.dravevan._new.application.backup.use_case.filter.filter_delete.DynamicBackupFiltersDeleteCommand;
import net.dravevan._new.application.backup.use_case.filter.filter_get.DynamicBackupFiltersGetCommand;
import net.dravevan._new.application.backup.use_case.filter.filter_list.DeviceDynamicBackupFiltersGetCommand;
import net.dravevan._new.application.backup.use_case.filter.filter_update.DynamicBackupFiltersUpdateCommand;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.backup.filter.DeviceDynamicBackupFilterDto;
import net.dravevan.data.repository.backup.filter.DynamicBackupFilterCountDto;
import net.dravevan.data.repository.backup.filter.DynamicBackupFilterDto;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.dto.ConfigSearchInitDataDto;
import net.dravevan.service.PublicService;

public interface VaadinBackupService extends PublicService {

    BackupEntity getBackupAndFetchDevice(@NonNull BackupEntity backupEntity, @NonNull DravevanUser user);

    ConfigSearchInitDataDto getConfigSearchInitialData(@NonNull DravevanUser user);

    void createDynamicBackupFilter(DynamicBackupFiltersCreateCommand command);

    void updateBackupFilter(@NotNull DynamicBackupFiltersUpdateCommand command);

    void deleteDynamicBackupFilter(DynamicBackupFiltersDeleteCommand command);

    /**
     * Listing and counting take the same get command, so a grid can build one command and use it
     * for both its page and its total.
     */
    Set<DynamicBackupFilterDto> getDynamicBackupFilters(DynamicBackupFiltersGetCommand command);

    DynamicBackupFilterCountDto countDynamicBackupFilters(DynamicBackupFiltersGetCommand command);

    Set<DeviceDynamicBackupFilterDto> getDeviceDynamicBackupFilters(DeviceDynamicBackupFiltersGetCommand command);

    /**
     * Unlike countDynamicBackupFilters, which returns a DTO, the device-filter count returns a
     * plain long.
     */
    long countDeviceDynamicBackupFilters(DeviceDynamicBackupFiltersGetCommand command);

}

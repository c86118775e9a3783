/*
 * Declares hand-written dynamic backup filter queries. For each command type, one method fetches
 * DTOs and a sibling counts with the same command, so a listing and its total can be built from
 * one command. A lookup by id completes the set.
 */
package net.dravevan.business.database.repository;

import java.util.Set;

import lombok.NonNull;

import net.dravevan.schema.DynamicBackupFilter;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.web.dto.DeviceDynamicBackupFilterDto;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.web.dto.DynamicBackupFilterCountDto;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.web.dto.DynamicBackupFilterDto;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.commands.DeviceDynamicBackupFiltersGetCommand;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.commands.DynamicBackupFiltersGetCommand;

import org.springframework.transaction.annotation.Transactional;

/**
 * The interface default is a read-write transaction, and every query here except findById narrows
 * it to read-only.
 */
@Transactional
public interface DynamicBackupFilterRepositoryCustom {

    @Transactional(readOnly = true)
    Set<DeviceDynamicBackupFilterDto> getDeviceDynamicBackupFilters(@NonNull final DeviceDynamicBackupFiltersGetCommand deviceDynamicBackupFiltersGetCommand);

    @Transactional(readOnly = true)
    long countDeviceDynamicBackupFilters(@NonNull final DeviceDynamicBackupFiltersGetCommand deviceDynamicBackupFiltersGetCommand);

    @Transactional(readOnly = true)
    Set<DynamicBackupFilterDto> getBackupFilters(@NonNull final DynamicBackupFiltersGetCommand dynamicBackupFiltersGetCommand);

    @Transactional(readOnly = true)
    DynamicBackupFilterCountDto countBackupFilters(@NonNull DynamicBackupFiltersGetCommand command);

    /**
     * Runs in a read-write transaction, unlike the other lookups here, so what it loads is
     * attached to a transaction that can flush changes.
     */
    @Transactional
    DynamicBackupFilter findById(@NonNull Long id);

}

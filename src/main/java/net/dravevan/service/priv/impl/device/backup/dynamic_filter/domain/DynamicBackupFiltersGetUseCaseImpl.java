/*
 * Serves dynamic backup filter reads by logging the command at debug level and delegating to the
 * persistence adapter, returning its set or count DTO without change. The single persistence field
 * is set once through the Lombok builder or all-args constructor, and no other state is held, so
 * calls are independent of each other and of their order.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain;

import java.util.Set;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;

import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.persistence.DynamicBackupFiltersGetPersistence;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.web.dto.DynamicBackupFilterCountDto;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.web.dto.DynamicBackupFilterDto;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.commands.DynamicBackupFiltersGetCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Builder
@AllArgsConstructor
public class DynamicBackupFiltersGetUseCaseImpl implements DynamicBackupFiltersGetUseCase {

    // logger
    private static final Logger log = LoggerFactory.getLogger(DynamicBackupFiltersGetUseCaseImpl.class);

    // Fields
    @NotNull
    private final DynamicBackupFiltersGetPersistence getPersistence;

    /**
     * Lombok's generated check rejects a null command before any logging or persistence call.
     */
    @Override
    public Set<DynamicBackupFilterDto> getBackupFilters(@NonNull DynamicBackupFiltersGetCommand command) {
        log.debug("Fetching backup filters '{}'", command);
        return getPersistence.getBackupFilters(command);
    }

    @Override
    public DynamicBackupFilterCountDto countBackupFilters(@NonNull DynamicBackupFiltersGetCommand command) {
        log.debug("Fetching backup filters count '{}'", command);
        // The count DTO built by persistence is passed through without being read or altered here.
        return getPersistence.countBackupFilters(command);
    }
}

/*
 * Implements the device-scoped filter use case as a thin pass-through. Each call logs the command
 * at debug level, then delegates to the persistence port and returns its set or count unchanged.
 */
package net.dravevan._new.application.backup.use_case.filter.filter_list;

import java.util.Set;

import lombok.Builder;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.backup.adapter.persistence.filter.DeviceDynamicBackupFiltersGetPersistence;
import net.dravevan.data.repository.backup.filter.DeviceDynamicBackupFilterDto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Builder
@RequiredArgsConstructor
public class DeviceDynamicBackupFiltersGetUseCaseImpl implements DeviceDynamicBackupFiltersGetUseCase {
    private final static Logger log = LoggerFactory.getLogger(DeviceDynamicBackupFiltersGetUseCaseImpl.class);

    @NonNull
    private final DeviceDynamicBackupFiltersGetPersistence getPersistence;

    @Override
    public Set<DeviceDynamicBackupFilterDto> getBackupFilters(@NonNull final DeviceDynamicBackupFiltersGetCommand command) {
        // The command's hand-written toString supplies the logged text, for example deviceId=7 and
        // search='null' when no search is given.
        log.debug("Fetching backup filters '{}'", command);
        return this.getPersistence.getBackupFilters(command);
    }

    @Override
    public long countBackupFilters(@NonNull final DeviceDynamicBackupFiltersGetCommand command) {
        // Logs the same command format as the fetch, so a count and a fetch for one query can be
        // matched in debug output.
        log.debug("Fetching backup filters count '{}'", command);
        return this.getPersistence.countBackupFilters(command);
    }
}

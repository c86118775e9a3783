/*
 * Declares the backup query contract: loading backups by identity together with their devices,
 * listing the latest backups per device, a filtered fetch and count keyed by snapshot ids, and two
 * searches that take the same arguments but run either in the database or in memory. Every method
 * returns an OperationResult.
 */
package software.pritanor.dravevan.persistence.spi.backup;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.backup.BackupEntityDescriptor;
import net.dravevan.data.repository.backup.search.BackupFilter;
import net.dravevan.data.repository.backup.search.BackupSearchResult;
import net.dravevan.data.repository.backup.search.DeviceFilter;
import net.dravevan.data.repository.backup.search.SearchSpecification;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

import software.pritanor.common.domain.error.operation.OperationResult;

public interface BackupDatabaseService {

    /**
     * Takes no Pageable but still returns a Page.
     */
    @NonNull OperationResult<Page<Backup>> findAllByIdentityInAndFetchDevice(@NonNull List<Identity> identities);

    /**
     * Deprecated, so callers get a compiler warning; it is the only method here that requires a
     * Pageable.
     */
    @Deprecated
    @NonNull OperationResult<Page<Backup>> findAllLatestBackupsByDeviceIdentityIn(@NonNull List<Identity> deviceIdentities, @NonNull Pageable pageable);

    @NonNull OperationResult<List<Backup>> findBackups(@NonNull Identity identity, Set<Long> snapshotIds, Set<Long> hiddenSnapshotIds, BackupEntityDescriptor backupEntityDescriptor, Optional<Pageable> pageable);

    /**
     * Takes the hidden snapshot set but, unlike findBackups, no snapshotIds, descriptor or paging.
     */
    @NonNull OperationResult<Long> countBackups(@NonNull Identity identity, Set<Long> hiddenSnapshotIds);

    @NonNull OperationResult<BackupSearchResult> databaseSearchInBackups(@NonNull SearchSpecification searchSpecification, @NonNull DeviceFilter deviceFilter, @NonNull BackupFilter backupFilter, Pageable pageable, @NonNull Identity identity);

    /**
     * Has the same parameters as databaseSearchInBackups, so a caller can switch between the two
     * searches without changing its arguments.
     */
    @NonNull OperationResult<BackupSearchResult> inMemorySearchInBackups(@NonNull SearchSpecification searchSpecification, @NonNull DeviceFilter deviceFilter, @NonNull BackupFilter backupFilter, Pageable pageable, @NonNull Identity identity);
}

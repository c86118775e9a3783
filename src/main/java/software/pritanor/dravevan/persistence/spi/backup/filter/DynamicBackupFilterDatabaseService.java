/*
 * Declares storage calls for dynamic backup filters: lookups by identity, by tag identities plus
 * filter type, or by filter type plus device type, and bulk untagging and deletion. The lookups
 * return Pages, and the two removals return a Long.
 */
package software.pritanor.dravevan.persistence.spi.backup.filter;

import java.util.List;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.backup.filter.BackupFilterType;

import org.springframework.data.domain.Page;

import software.pritanor.common.domain.error.operation.OperationResult;
import software.pritanor.core_api.shared.DeviceType;

public interface DynamicBackupFilterDatabaseService {

    @NonNull OperationResult<Page<DynamicBackupFilter>> findAllByIdentityIn(@NonNull List<Identity> identities);

    /**
     * The filter type comes first in the arguments, although the method name lists the tag
     * identities first.
     */
    @NonNull OperationResult<Page<DynamicBackupFilter>> findAllByTagIdentityInAndFilterType(@NonNull BackupFilterType filterType, @NonNull List<Identity> tagIdentities);

    @NonNull OperationResult<Page<DynamicBackupFilter>> findAllByFilterAndDeviceType(@NonNull BackupFilterType filterType, @NonNull DeviceType deviceType);

    /**
     * Takes a single tag identity, whereas deletion takes a list of filter identities.
     */
    @NonNull OperationResult<Long> untag(@NonNull Identity tagIdentity);

    @NonNull OperationResult<Long> deleteAllByIdentityIn(@NonNull List<Identity> identities);
}

/*
 * Tag queries and bulk updates keyed by Identity lists, each wrapping its answer in an
 * OperationResult instead of returning it bare.
 */
package software.pritanor.dravevan.persistence.spi.tag;

import java.util.List;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.backup.BackupStrippingPolicy;

import org.springframework.data.domain.Page;

import software.pritanor.common.domain.error.operation.OperationResult;

public interface TagDatabaseService {

    OperationResult<Page<Tag>> findAllByIdentityIn(@NonNull List<Identity> identities);

    OperationResult<Long> countByZonesIn(@NonNull List<Identity> zones);

    /**
     * The account and its directly assigned tag identities are passed separately.
     */
    OperationResult<Long> countDevicesAccountHasAccessTo(@NonNull Identity account, @NonNull List<Identity> directTagIdentities);

    OperationResult<Long> updateStrippingPolicy(@NonNull List<Identity> identities, @NonNull BackupStrippingPolicy stripSensitiveDataPolicy);

}

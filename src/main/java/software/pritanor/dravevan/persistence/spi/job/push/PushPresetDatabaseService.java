/*
 * Persistence contract for searching a tenant's custom push presets, returning their projections
 * wrapped in an OperationResult.
 */
package software.pritanor.dravevan.persistence.spi.job.push;

import java.util.List;
import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.application.push.use_case.preset_get.detailed.CustomPushPresetProjection;

import org.springframework.data.domain.Pageable;

import software.pritanor.common.domain.error.operation.OperationResult;

public interface PushPresetDatabaseService {

    /**
     * Filters by search text, page, ids and tenant, which is marked non-null; responseRequired is
     * passed through to the implementation.
     */
    OperationResult<Set<CustomPushPresetProjection>> findCustomPresetPreviews(final String search, final Pageable pageable, final @NonNull Long tenantId, final List<Long> ids, final boolean responseRequired);

}

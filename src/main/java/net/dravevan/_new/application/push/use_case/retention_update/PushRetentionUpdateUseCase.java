/*
 * Declares the operation that applies a PushRetentionUpdateCommand and returns the resulting
 * retention.
 */
package net.dravevan._new.application.push.use_case.retention_update;

import net.dravevan.common.lang.Result;
import net.dravevan.data.schema.job.push.PushRetention;

public interface PushRetentionUpdateUseCase {
    Result<PushRetention> update(PushRetentionUpdateCommand command);
}

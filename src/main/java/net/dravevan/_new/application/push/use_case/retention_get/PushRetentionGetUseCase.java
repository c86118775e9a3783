/*
 * Declares the operation that reads the push retention settings, returning them wrapped in a
 * Result.
 */
package net.dravevan._new.application.push.use_case.retention_get;

import net.dravevan.common.lang.Result;
import net.dravevan.data.schema.job.push.PushRetention;

public interface PushRetentionGetUseCase {
    Result<PushRetention> get();
}

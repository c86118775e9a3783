/*
 * Declares the operation that runs push job retention and returns a count.
 */
package net.dravevan._new.application.push.use_case.retention_start;

import net.dravevan.common.lang.Result;

public interface PushRetentionStartUseCase {
    Result<Long> start();
}

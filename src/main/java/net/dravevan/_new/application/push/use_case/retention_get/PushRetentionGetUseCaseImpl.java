/*
 * Reads the push retention settings through PushPersistence and logs the outcome before handing it
 * back. The Result from persistence passes through unchanged, so success and failure are both
 * decided by the persistence layer.
 */
package net.dravevan._new.application.push.use_case.retention_get;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan.common.lang.Result;
import net.dravevan.data.schema.job.push.PushRetention;

@Slf4j
@Builder
public final class PushRetentionGetUseCaseImpl implements PushRetentionGetUseCase {

    @NonNull
    private final PushPersistence pushPersistence;

    @Override
    public Result<PushRetention> get() {
        log.debug("[get] getting custom push retention model");

        final Result<PushRetention> retention = this.pushPersistence.getPushRetention();

        log.debug("[get] returning = '{}'", retention);
        return retention;
    }
}

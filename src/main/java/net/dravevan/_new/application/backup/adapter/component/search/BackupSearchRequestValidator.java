/*
 * Validates a whole backup search request by running three validators, one each for the search
 * specification, the device filter and the backup filter. All three run every time. The first
 * failure in that fixed order is returned; if none fails, the request itself is returned as
 * success.
 */
package net.dravevan._new.application.backup.adapter.component.search;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.common.Validator;
import net.dravevan.common.lang.Result;
import net.dravevan.data.repository.backup.search.BackupFilter;
import net.dravevan.data.repository.backup.search.BackupSearchRequest;
import net.dravevan.data.repository.backup.search.DeviceFilter;
import net.dravevan.data.repository.backup.search.SearchSpecification;

@Builder
public final class BackupSearchRequestValidator implements Validator<BackupSearchRequest> {

    @NonNull
    private final Validator<SearchSpecification> searchSpecificationValidator;
    @NonNull
    private final Validator<DeviceFilter> deviceFilterValidator;
    @NonNull
    private final Validator<BackupFilter> backupFilterValidator;

    @Override
    public Result<BackupSearchRequest> validate(@NonNull BackupSearchRequest backupSearchRequest) {

        // Each validator receives its part as is, even when null; the validators in this package
        // return a failure for null instead of throwing.
        Result<SearchSpecification> searchSpecificationResult = searchSpecificationValidator.validate(backupSearchRequest.getSearchSpecification());
        Result<DeviceFilter> deviceFilterResult = deviceFilterValidator.validate(backupSearchRequest.getDeviceFilter());
        Result<BackupFilter> backupFilterResult = backupFilterValidator.validate(backupSearchRequest.getBackupFilter());

        // Example: a blank search term together with a tagged device filter that has no tags
        // reports only the blank-term error.
        if (! searchSpecificationResult.isSuccess()) {
            return Result.failure(searchSpecificationResult.error());
        }
        else if (! deviceFilterResult.isSuccess()) {
            return Result.failure(deviceFilterResult.error());
        }
        else if (! backupFilterResult.isSuccess()) {
            return Result.failure(backupFilterResult.error());
        }

        return Result.success(backupSearchRequest);
    }
}

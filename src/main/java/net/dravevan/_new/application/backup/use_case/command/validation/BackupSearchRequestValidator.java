/*
 * Validates a whole backup search request by passing its three parts (search specification, device
 * filter and backup filter) to the injected validators in that order. The first
 * ValidationException thrown stops the remaining checks.
 */
package net.dravevan._new.application.backup.use_case.command.validation;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.ValidationException;
import net.dravevan._new.Validator;
import net.dravevan._new.application.backup.use_case.command.BackupFilter;
import net.dravevan._new.application.backup.use_case.command.BackupSearchRequest;
import net.dravevan._new.application.backup.use_case.command.DeviceFilter;
import net.dravevan._new.application.backup.use_case.command.SearchSpecification;

@Builder
public final class BackupSearchRequestValidator implements Validator<BackupSearchRequest> {

    /**
     * Lombok's NonNull on these final fields makes the builder's build() throw
     * NullPointerException if any of the three validators is left unset.
     */
    @NonNull
    private final Validator<SearchSpecification> searchSpecificationValidator;

    @NonNull
    private final Validator<DeviceFilter> deviceFilterValidator;

    @NonNull
    private final Validator<BackupFilter> backupFilterValidator;

    @Override
    public void validate(@NonNull BackupSearchRequest backupSearchRequest) throws ValidationException {
        // Each part is handed over unchanged, so a null part reaches its own validator to be
        // judged there.
        searchSpecificationValidator.validate(backupSearchRequest.getSearchSpecification());
        deviceFilterValidator.validate(backupSearchRequest.getDeviceFilter());
        backupFilterValidator.validate(backupSearchRequest.getBackupFilter());
    }
}

/*
 * Checks a backup filter before a search. A null filter fails, and a time-range filter fails when
 * its until value is smaller than its since value; any other filter is returned unchanged as
 * success.
 */
package net.dravevan._new.application.backup.adapter.component.search;

import static net.dravevan.common.lang.Error.error;

import java.util.Objects;

import net.dravevan.common.Validator;
import net.dravevan.common.lang.Result;
import net.dravevan.common.lang.ValidationErrorCodes;
import net.dravevan.data.repository.backup.search.BackupFilter;

public final class BackupFilterValidator implements Validator<BackupFilter> {

    @Override
    public Result<BackupFilter> validate(BackupFilter filter){
        if (Objects.isNull(filter)){
            return Result.failure(error(ValidationErrorCodes.INVALID, "Search specification is not valid"));
        }

        // Only TIME_RANGE filters are compared, and equal values pass, e.g. since 5 and until 5.
        if(filter.getType() == BackupFilter.Type.TIME_RANGE && filter.getUntil() < filter.getSince()) {
            return Result.failure(error(ValidationErrorCodes.INVALID, "Date range error. Until date cannot be before selected since date"));
        }
        return Result.success(filter);
    }
}

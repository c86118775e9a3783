/*
 * Rejects a missing backup filter, and for a time-range filter also rejects an until value lower
 * than since, by throwing ValidationException; other filter types skip the range check.
 */
package net.dravevan._new.application.backup.use_case.command.validation;

import java.util.Objects;

import net.dravevan._new.ValidationException;
import net.dravevan._new.Validator;
import net.dravevan._new.application.backup.use_case.command.BackupFilter;

public final class BackupFilterValidator implements Validator<BackupFilter> {

    @Override
    public void validate(BackupFilter backupFilter) throws ValidationException {
        if (Objects.isNull(backupFilter)) {
            throw new ValidationException("Search specification is not valid");
        }

        // Equal bounds pass: since 100 with until 100 is accepted, while since 100 with until 50
        // is rejected.
        if (backupFilter.getType() == BackupFilter.Type.TIME_RANGE &&
                backupFilter.getUntil() < backupFilter.getSince()) {
            throw new ValidationException("Date range error. Until date cannot be before selected since date");
        }
    }
}

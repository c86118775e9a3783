/*
 * Validates PRTG sync-from entries. The set must be non-empty, and each whole entry must be either
 * '#' plus digits, like "#12", or '@' plus text, like "@Servers".
 */
package net.dravevan._new.application.sync.use_case.command.validation.sync_rules;

import java.util.Set;

import net.dravevan._new.ValidationException;

final class PRTGSyncRuleValidator extends AbstractSyncRuleValidator {

    private static final String REGEX = "(?m)^#\\d+|^@.+";

    @Override
    void validateSyncFromFormat(Set<String> syncFrom) throws ValidationException {
        if (syncFrom.isEmpty()) {
            throw new ValidationException("Sync from field is required");
        }
        for (final String source : syncFrom) {
            if (!source.matches(REGEX)) {
                throw new ValidationException("Sync from invalid format");
            }
        }
    }

}

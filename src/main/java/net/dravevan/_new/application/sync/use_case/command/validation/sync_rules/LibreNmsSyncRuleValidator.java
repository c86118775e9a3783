/*
 * Validates LibreNMS sync-from entries. The set must be non-empty and each entry must match REGEX.
 */
package net.dravevan._new.application.sync.use_case.command.validation.sync_rules;

import java.util.Set;

import net.dravevan._new.ValidationException;

final class LibreNmsSyncRuleValidator extends AbstractSyncRuleValidator {

    private static final String REGEX = "(?m)^@.+";

    @Override
    void validateSyncFromFormat(Set<String> syncFrom) throws ValidationException {
        if (syncFrom.isEmpty()) {
            throw new ValidationException("Sync from field is required");
        }
        for (final String deviceGroup : syncFrom) {
            // String.matches needs the whole entry to match: '@' followed by at least one
            // character, all on one line. For example "@core" passes, while "core" and "@" fail.
            if (!deviceGroup.matches(REGEX)) {
                throw new ValidationException("Sync from invalid format");
            }
        }
    }

}

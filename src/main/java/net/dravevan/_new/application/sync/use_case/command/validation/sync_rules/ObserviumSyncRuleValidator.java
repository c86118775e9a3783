/*
 * Validates Observium sync-from entries, where the set is optional. A null set passes, and each
 * given entry must be '#' plus digits, such as "#7", or the empty string.
 */
package net.dravevan._new.application.sync.use_case.command.validation.sync_rules;

import java.util.Objects;
import java.util.Set;

import net.dravevan._new.ValidationException;

final class ObserviumSyncRuleValidator extends AbstractSyncRuleValidator {

    private static final String REGEX = "(?m)^#\\d+|^$";

    @Override
    void validateSyncFromFormat(Set<String> syncFrom) throws ValidationException {
        if (Objects.isNull(syncFrom)) {
            return;
        }
        for (final String groupId : syncFrom) {
            if (!groupId.matches(REGEX)) {
                throw new ValidationException("Sync from invalid format");
            }
        }
    }

    /**
     * Returning false lets the base validator pass rules whose sync-from set is null.
     */
    @Override
    boolean isSyncFromRequired() {
        return false;
    }

}

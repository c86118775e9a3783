/*
 * Base class for sync-rule validators that check each rule's sync-from set. Subclasses supply the
 * format check and may make the set optional, while this class enforces presence and a shared
 * length cap. An empty rule set passes without any check.
 */
package net.dravevan._new.application.sync.use_case.command.validation.sync_rules;

import java.util.Objects;
import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.ValidationException;
import net.dravevan._new.Validator;
import net.dravevan._new.application.sync.use_case.command.SyncRule;

abstract class AbstractSyncRuleValidator implements Validator<Set<SyncRule>> {

    private static final int SYNC_FROM_MAX_LENGTH_LIMIT = 255;

    @Override
    public void validate(@NonNull Set<SyncRule> rules) throws ValidationException {
        if (rules.isEmpty()) {
            return;
        }
        // For each rule the checks run in order: presence, then format, then total length. When
        // the set is optional a null reaches validateSyncFromFormat, so any override must handle
        // null.
        for (final SyncRule rule : rules) {
            if (isSyncFromRequired() && Objects.isNull(rule.getSyncFrom())) {
                throw new ValidationException("Sync from field is required");
            }
            this.validateSyncFromFormat(rule.getSyncFrom());
            this.validateSyncFromMaxLength(rule.getSyncFrom());
        }
    }

    boolean isSyncFromRequired() {
        return true;
    }

    abstract void validateSyncFromFormat(Set<String> syncFrom) throws ValidationException;

    private void validateSyncFromMaxLength(Set<String> syncFrom) throws ValidationException {
        if (Objects.isNull(syncFrom)) {
            return;
        }
        // The cap applies to the summed lengths of all entries, not to each entry. Entries of 200
        // and 56 characters total 256 and fail, while 200 and 55 pass.
        final var sum = syncFrom.stream()
                .mapToInt(String::length)
                .sum();
        if (SYNC_FROM_MAX_LENGTH_LIMIT < sum) {
            throw new ValidationException("Sync from max allowed length is 255 characters");
        }
    }

}

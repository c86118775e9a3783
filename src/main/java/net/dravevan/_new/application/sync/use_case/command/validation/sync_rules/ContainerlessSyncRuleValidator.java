/*
 * Accepts sync rules only in the form used by importers without source containers: exactly one
 * rule whose sync-from set is null.
 */
package net.dravevan._new.application.sync.use_case.command.validation.sync_rules;

import java.util.Objects;
import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.ValidationException;
import net.dravevan._new.Validator;
import net.dravevan._new.application.sync.use_case.command.SyncRule;

final class ContainerlessSyncRuleValidator implements Validator<Set<SyncRule>> {

    @Override
    public void validate(@NonNull Set<SyncRule> rules) throws ValidationException {
        // Unlike the base validator, an empty set fails here, and so does a set of two or more
        // rules.
        if (rules.size() != 1) {
            throw new ValidationException("Nms sync preset configuration invalid");
        }
        final SyncRule rule = rules.iterator().next();
        if (Objects.nonNull(rule.getSyncFrom())) {
            throw new ValidationException("Nms sync preset configuration invalid");
        }
    }

}

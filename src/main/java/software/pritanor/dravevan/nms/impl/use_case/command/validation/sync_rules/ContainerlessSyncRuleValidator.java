/*
 * Validates sync rules for importer types that take no sync sources: the set must hold exactly one
 * rule, and that rule must leave syncFrom null.
 */
package software.pritanor.dravevan.nms.impl.use_case.command.validation.sync_rules;

import java.util.Objects;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.Validator;
import net.dravevan.common.lang.Error;
import net.dravevan.common.lang.Result;
import net.dravevan.common.lang.ValidationErrorCodes;

import software.pritanor.dravevan.nms.spi.use_case.SyncRule;

final class ContainerlessSyncRuleValidator implements Validator<Set<SyncRule>> {

    @Override
    public Result<Set<SyncRule>> validate(@NonNull Set<SyncRule> rules) {

        // Zero rules and two or more rules fail alike; an empty syncFrom set is non-null, so it
        // also fails below.
        if (rules.size() != 1) {
            return Result.failure(Error.error(ValidationErrorCodes.INVALID, "Nms sync preset configuration invalid"));
        }

        SyncRule rule = rules.iterator().next();
        if (Objects.nonNull(rule.getSyncFrom())) {
            return Result.failure(Error.error(ValidationErrorCodes.INVALID, "Nms sync preset configuration invalid"));
        }

        return Result.success(rules);
    }
}

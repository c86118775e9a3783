/*
 * Validates Observium sync sources, where syncFrom is optional: null is accepted, and each given
 * entry must be '#' followed by digits or the empty string.
 */
package software.pritanor.dravevan.nms.impl.use_case.command.validation.sync_rules;

import java.util.Set;

import net.dravevan.common.lang.Error;
import net.dravevan.common.lang.Result;
import net.dravevan.common.lang.ValidationErrorCodes;

final class ObserviumSyncRuleValidator extends AbstractSyncRuleValidator {

    private static final String REGEX = "(?m)^#\\d+|^$";

    @Override
    Result<Set<String>> validateSyncFromFormat(Set<String> syncFrom) {

        // An empty set also passes, since the loop never runs. "#7" and "" pass, while "7" fails.
        if (syncFrom != null) {
            for (String groupId : syncFrom) {
                if (!groupId.matches(REGEX)) {
                    return Result.failure(Error.error(ValidationErrorCodes.INVALID, "Sync from invalid format"));
                }
            }
        }

        return Result.success();
    }

    @Override
    boolean isSyncFromRequired() {
        return false;
    }
}

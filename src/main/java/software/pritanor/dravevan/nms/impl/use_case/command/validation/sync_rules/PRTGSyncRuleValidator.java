/*
 * Requires at least one PRTG sync source, each being either '#' followed by one or more digits or
 * '@' followed by at least one character.
 */
package software.pritanor.dravevan.nms.impl.use_case.command.validation.sync_rules;

import java.util.Set;

import net.dravevan.common.lang.Error;
import net.dravevan.common.lang.Result;
import net.dravevan.common.lang.ValidationErrorCodes;

final class PRTGSyncRuleValidator extends AbstractSyncRuleValidator {

    private static final String REGEX = "(?m)^#\\d+|^@.+";

    @Override
    Result<Set<String>> validateSyncFromFormat(Set<String> syncFrom) {

        if (syncFrom.isEmpty()) {
            return Result.failure(Error.error(ValidationErrorCodes.INVALID, "Sync from field is required"));
        }

        for (String source : syncFrom) {
            // The whole entry must match: "#15" and "@Servers" pass, while "#", "@" and "15" fail.
            if (!source.matches(REGEX)) {
                return Result.failure(Error.error(ValidationErrorCodes.INVALID, "Sync from invalid format"));
            }
        }

        return Result.success();
    }
}

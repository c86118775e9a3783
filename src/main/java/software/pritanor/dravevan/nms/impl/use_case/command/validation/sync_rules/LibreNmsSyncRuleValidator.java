/*
 * Requires at least one LibreNMS sync source, each being '@' followed by at least one character.
 */
package software.pritanor.dravevan.nms.impl.use_case.command.validation.sync_rules;

import java.util.Set;

import net.dravevan.common.lang.Error;
import net.dravevan.common.lang.Result;
import net.dravevan.common.lang.ValidationErrorCodes;

final class LibreNmsSyncRuleValidator extends AbstractSyncRuleValidator {

    private static final String REGEX = "(?m)^@.+";

    @Override
    Result<Set<String>> validateSyncFromFormat(Set<String> syncFrom) {

        if (syncFrom.isEmpty()) {
            return Result.failure(Error.error(ValidationErrorCodes.INVALID, "Sync from field is required"));
        }

        for (String deviceGroup : syncFrom) {
            // String.matches must cover the whole entry, so "@core" passes while "@" and "core"
            // fail; '.' excludes line breaks, so an entry containing a newline fails.
            if (!deviceGroup.matches(REGEX)) {
                return Result.failure(Error.error(ValidationErrorCodes.INVALID, "Sync from invalid format"));
            }
        }

        return Result.success();
    }
}

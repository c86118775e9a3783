/*
 * Requires each NetXMS sync source to be either '#' followed by digits or runs of letters,
 * horizontal spaces, slashes, hyphens, backslashes and underscores, each run optionally ending in
 * digits.
 */
package software.pritanor.dravevan.nms.impl.use_case.command.validation.sync_rules;

import java.util.Set;

import net.dravevan.common.lang.Error;
import net.dravevan.common.lang.Result;
import net.dravevan.common.lang.ValidationErrorCodes;

import org.apache.commons.lang3.StringUtils;

final class NetXMSSyncRuleValidator extends AbstractSyncRuleValidator {

    private static final String REGEX = "(?m)^#\\d+?$|^(?:[a-zA-Z\\h\\/\\-\\\\\\_]+\\d*)+";

    @Override
    Result<Set<String>> validateSyncFromFormat(Set<String> syncFrom) {

        if (syncFrom.isEmpty()) {
            return Result.failure(Error.error(ValidationErrorCodes.INVALID, "Sync from field is required"));
        }

        for (String source : syncFrom) {
            // The blank check matters because the name branch accepts horizontal whitespace, so "
            // " would match on its own. "Rack2A" passes as two runs, while "2Rack" fails.
            if (StringUtils.isBlank(source) || !source.matches(REGEX)) {
                return Result.failure(Error.error(ValidationErrorCodes.INVALID, "Sync from invalid format"));
            }
        }

        return Result.success();
    }
}

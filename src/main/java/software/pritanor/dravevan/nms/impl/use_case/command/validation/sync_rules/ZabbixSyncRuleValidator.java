/*
 * Validates Zabbix sync sources without any pattern: the set must be non-empty, and every entry
 * must contain a non-whitespace character.
 */
package software.pritanor.dravevan.nms.impl.use_case.command.validation.sync_rules;

import java.util.Set;

import net.dravevan.common.lang.Error;
import net.dravevan.common.lang.Result;
import net.dravevan.common.lang.ValidationErrorCodes;

import org.apache.commons.lang3.StringUtils;

final class ZabbixSyncRuleValidator extends AbstractSyncRuleValidator {

    @Override
    Result<Set<String>> validateSyncFromFormat(Set<String> syncFrom) {

        if (syncFrom.isEmpty()) {
            return Result.failure(Error.error(ValidationErrorCodes.INVALID, "Sync from field is required"));
        }

        for (String source : syncFrom) {
            // StringUtils.isBlank rejects "" and "  " alike, while any other text such as "Linux
            // servers" passes; the length cap comes from the base class.
            if (StringUtils.isBlank(source)) {
                return Result.failure(Error.error(ValidationErrorCodes.INVALID, "Sync from invalid format"));
            }
        }

        return Result.success();
    }
}

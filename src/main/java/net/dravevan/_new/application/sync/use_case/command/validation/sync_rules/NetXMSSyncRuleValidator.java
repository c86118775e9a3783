/*
 * Validates NetXMS sync-from entries. The set must be non-empty, and each entry must be non-blank
 * and match REGEX.
 */
package net.dravevan._new.application.sync.use_case.command.validation.sync_rules;

import java.util.Set;

import net.dravevan._new.ValidationException;

import org.apache.commons.lang3.StringUtils;

final class NetXMSSyncRuleValidator extends AbstractSyncRuleValidator {

    /**
     * The whole string must match one of two forms. One is '#' plus digits, as in "#42". The other
     * is runs of letters, horizontal whitespace, slashes, hyphens, backslashes or underscores,
     * each optionally followed by digits, as in "Core/Switch-1". "1st" fails because it starts
     * with a digit.
     */
    private static final String REGEX = "(?m)^#\\d+?$|^(?:[a-zA-Z\\h\\/\\-\\\\\\_]+\\d*)+";

    @Override
    void validateSyncFromFormat(Set<String> syncFrom) throws ValidationException {
        if (syncFrom.isEmpty()) {
            throw new ValidationException("Sync from field is required");
        }
        for (final String group : syncFrom) {
            if (StringUtils.isBlank(group) || !group.matches(REGEX)) {
                throw new ValidationException("Sync from invalid format");
            }
        }
    }

}

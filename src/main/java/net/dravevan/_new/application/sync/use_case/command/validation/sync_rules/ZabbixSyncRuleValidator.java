/*
 * Validates Zabbix sync-from entries with no format beyond presence. The set must be non-empty and
 * every entry non-blank, so text such as "Linux servers" passes while "  " fails.
 */
package net.dravevan._new.application.sync.use_case.command.validation.sync_rules;

import java.util.Set;

import net.dravevan._new.ValidationException;

import org.apache.commons.lang3.StringUtils;

final class ZabbixSyncRuleValidator extends AbstractSyncRuleValidator {

    @Override
    void validateSyncFromFormat(Set<String> syncFrom) throws ValidationException {
        if (syncFrom.isEmpty()) {
            throw new ValidationException("Sync from field is required");
        }
        for (final String source : syncFrom) {
            if (StringUtils.isBlank(source)) {
                throw new ValidationException("Sync from invalid format");
            }
        }
    }

}

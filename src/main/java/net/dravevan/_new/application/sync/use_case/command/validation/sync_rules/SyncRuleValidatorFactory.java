/*
 * Picks the sync-rule validator for an importer type and builds a new one on each call. ZABBIX,
 * NETXMS, PRTG, LIBRENMS and OBSERVIUM each check their own sync-from format. PANOPTA and
 * POWERCODE share ContainerlessSyncRuleValidator, which demands a single rule with no sync-from
 * set.
 */
package net.dravevan._new.application.sync.use_case.command.validation.sync_rules;

import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.Validator;
import net.dravevan._new.application.sync.use_case.command.SyncRule;
import net.dravevan.data.schema.job.sync.ImporterType;

public final class SyncRuleValidatorFactory {

    public Validator<Set<SyncRule>> getValidator(@NonNull ImporterType importerType) {
        switch (importerType) {
            case ZABBIX:
                return new ZabbixSyncRuleValidator();
            case NETXMS:
                return new NetXMSSyncRuleValidator();
            case PRTG:
                return new PRTGSyncRuleValidator();
            case LIBRENMS:
                return new LibreNmsSyncRuleValidator();
            case OBSERVIUM:
                return new ObserviumSyncRuleValidator();
            case PANOPTA:
            case POWERCODE:
                return new ContainerlessSyncRuleValidator();
            // Types not listed above throw IllegalStateException instead of skipping validation.
            default:
                throw new IllegalStateException("Unsupported importer type: " + importerType);
        }
    }

}

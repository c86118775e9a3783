/*
 * Picks the sync rule validator for an importer type and builds a new instance on each call. It
 * covers the same seven types as the credentials factory and throws IllegalStateException for any
 * other.
 */
package software.pritanor.dravevan.nms.impl.use_case.command.validation.sync_rules;

import java.util.Set;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import net.dravevan.common.Validator;
import net.dravevan.data.schema.job.sync.ImporterType;

import software.pritanor.dravevan.nms.spi.use_case.SyncRule;

@NoArgsConstructor(access = AccessLevel.PUBLIC)
public final class SyncRuleValidatorFactory {

    /**
     * Select {@link Validator} based on {@link ImporterType}
     *
     * @param importerType importer type
     * @return implementation of {@link Validator}
     */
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
            // PANOPTA and POWERCODE share one validator that demands a single rule with no
            // syncFrom, unlike the other five, which each check the syncFrom format.
            case PANOPTA:
            case POWERCODE:
                return new ContainerlessSyncRuleValidator();
            default:
                throw new IllegalStateException("Unsupported importer type: " + importerType);
        }
    }
}

/*
 * Declares the extra operation that removes every SyncRule pointing to a given zone.
 */
package net.dravevan.data.repository.job.sync.rule;

import lombok.NonNull;

public interface SyncRuleRepositoryCustom {

    void deleteByZoneId(@NonNull Long zoneId);
}

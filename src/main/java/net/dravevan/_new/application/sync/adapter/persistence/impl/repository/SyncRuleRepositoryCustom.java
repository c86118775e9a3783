/*
 * Declares a transactional bulk deletion of every sync rule whose target zone has the given id.
 */
package net.dravevan._new.application.sync.adapter.persistence.impl.repository;

import lombok.NonNull;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface SyncRuleRepositoryCustom {
    void deleteByZoneId(@NonNull Long zoneId);
}

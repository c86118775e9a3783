/*
 * Reads and writes widget metadata of any type parameter, under a writable transaction by default.
 */
package net.dravevan.business.database.repository;

import net.dravevan.schema.SystemAccount;
import net.dravevan.schema.WidgetMetadata;

import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface WidgetMetadataRepository extends BaseRepository<WidgetMetadata<?>> {

    /**
     * Matches on class name, widget name and owning account; returns null when nothing matches.
     */
    @Transactional(readOnly = true)
    @Query("SELECT w FROM WidgetMetadata w WHERE w.widgetClassName = ?1 AND w.widgetName = ?2 AND w.account = ?3")
    WidgetMetadata<?> get(String widgetClassName, String widgetName, SystemAccount account);
}

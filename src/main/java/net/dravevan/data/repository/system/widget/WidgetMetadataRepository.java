/*
 * Spring Data repository for widget metadata entities of any metadata type that adds the custom
 * lookup by widget and account to the base repository methods.
 */
package net.dravevan.data.repository.system.widget;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.system.WidgetMetadataEntity;

import org.springframework.stereotype.Repository;

@Repository
public interface WidgetMetadataRepository extends BaseRepository<WidgetMetadataEntity<?>>, WidgetMetadataRepositoryCustom {
}

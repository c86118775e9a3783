/*
 * Declares how the Vaadin UI reads and stores per-widget metadata for a user.
 */
package net.dravevan.service.pub.vaadin;

import lombok.NonNull;

import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.system.Metadata;
import net.dravevan.data.schema.system.WidgetMetadataEntity;
import net.dravevan.service.PublicService;

/**
 * In getMetadata, targetClass fixes T for the returned entity, while widgetClass is unbounded.
 */
public interface VaadinWidgetMetadataService extends PublicService {

    <T extends Metadata> WidgetMetadataEntity<T> getMetadata(@NonNull String widgetId, @NonNull Class<?> widgetClass,
                                                             @NonNull Class<T> targetClass, @NonNull DravevanUser dravevanUser);

    <T extends Metadata> void updateMetadata(@NonNull WidgetMetadataEntity<T> widgetMetadata, @NonNull DravevanUser user);
}

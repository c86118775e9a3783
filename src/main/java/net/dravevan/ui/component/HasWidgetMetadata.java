/*
 * Contract for a widget whose metadata of type T can be read with get and restored with load; the
 * name and class getters identify its stored record.
 */
package net.dravevan.ui.component;

import net.dravevan.data.schema.system.Metadata;
import net.dravevan.data.schema.system.WidgetMetadataEntity;

public interface HasWidgetMetadata<T extends Metadata> {

    WidgetMetadataEntity<T> get();

    void load(WidgetMetadataEntity<T> data);

    String getWidgetName();

    Class<?> getWidgetClass();

    Class<T> getMetadataValueClass();
}

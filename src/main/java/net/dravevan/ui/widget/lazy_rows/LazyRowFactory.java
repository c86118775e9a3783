/*
 * Builds one row component for an entity, and the widget calls it once for each newly added
 * entity.
 */
package net.dravevan.ui.widget.lazy_rows;

import lombok.NonNull;

import net.dravevan.data.schema.AbstractEntity;

@FunctionalInterface
public interface LazyRowFactory<T extends AbstractEntity> {

    LazyRow<T> build(@NonNull T entity);

}

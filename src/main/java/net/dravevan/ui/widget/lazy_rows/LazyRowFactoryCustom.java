/*
 * Declares a factory that builds one row component from a non-null entity.
 */
package net.dravevan.ui.widget.lazy_rows;

import lombok.NonNull;

public interface LazyRowFactoryCustom<T> {

    LazyRowCustom<T> build(@NonNull T entity);
}

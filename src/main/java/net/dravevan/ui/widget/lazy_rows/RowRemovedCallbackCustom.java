/*
 * Declares a callback that receives the non-null entity through onRemoved.
 */
package net.dravevan.ui.widget.lazy_rows;

import lombok.NonNull;

public interface RowRemovedCallbackCustom<T> {

    void onRemoved(@NonNull T entity);
}

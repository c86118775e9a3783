/*
 * Lets a row report its entity's removal; the widget supplies its own removeRow.
 */
package net.dravevan.ui.widget.lazy_rows;

import lombok.NonNull;

import net.dravevan.data.schema.AbstractEntity;

public interface RowRemovedCallback<T extends AbstractEntity> {

    void onRemoved(@NonNull T entity);

}

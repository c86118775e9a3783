/*
 * A row component that the lazy rows widget keeps for each entity; the widget calls update and
 * destroy on it and gives it a removal callback.
 */
package net.dravevan.ui.widget.lazy_rows;

import com.vaadin.ui.Component;

import lombok.NonNull;

import net.dravevan.data.schema.AbstractEntity;

public interface LazyRow<T extends AbstractEntity> extends Component {

    void build();

    void update(@NonNull T entity);

    void destroy();

    void setRowRemovedCallback(@NonNull RowRemovedCallback<T> callback);

}

package net.dravevan.common.ui.widget;

import com.vaadin.ui.ComboBox;

import net.dravevan.common.ui.widget.grid.EntityProvider;

import org.springframework.data.domain.Sort;

/**
 * A combo box whose items are fetched page by page from an {@link EntityProvider}, with the text
 * typed into the box as the search text.
 *
 * @param <T> type of the items
 */
public class FLazyComboBox<T> extends ComboBox<T> {

    private static final long serialVersionUID = -3590217700458209052L;

    private final EntityProvider<T> entityProvider;

    /**
     * @param sortProperties properties the items are sorted by, ascending
     */
    public FLazyComboBox(EntityProvider<T> entityProvider, String... sortProperties) {
        this(entityProvider, Sort.by(sortProperties));
    }

    public FLazyComboBox(EntityProvider<T> entityProvider, Sort sort) {
        super();
        this.entityProvider = entityProvider;
        setDataProvider(
                (filter, offset, limit) -> entityProvider.fetch(filter, offset, limit, sort).stream(),
                filter -> entityProvider.size(filter));
    }

    protected EntityProvider<T> getEntityProvider() {
        return entityProvider;
    }
}

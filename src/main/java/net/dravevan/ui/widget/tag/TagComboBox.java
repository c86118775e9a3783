package net.dravevan.ui.widget.tag;

import com.vaadin.ui.ItemCaptionGenerator;

import java.io.Serializable;

import lombok.NonNull;

import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.data.repository.FieldDescriptor;
import net.dravevan.data.repository.tag.TagEntityDescriptor;
import net.dravevan.data.repository.tag.TagFilter;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.view.provider.TagEntityProvider;
import net.dravevan.ui.widget.AbstractLazyComboBox;

/**
 * Combo box for picking a {@link TagEntity}. Elements are loaded lazily and ordered by name. Selection must
 * be present.
 */
public class TagComboBox extends AbstractLazyComboBox<TagEntity, TagComboBox> {

    private static final long serialVersionUID = -7010529384580561039L;
    /**
     * The lazy loading orders by this property, so any provider given to this combo must fetch and
     * sort by "name".
     */
    private static final String ORDER_PROPERTY = "name";

    /**
     * Create a new instance of {@link TagComboBox}, allowing to pick a tag and without further
     * restrictions.
     *
     * @param dravevanApi instance of {@link DravevanApi}
     */
    public TagComboBox(@NonNull DravevanApi dravevanApi) {
        // Default filter: only id and name are loaded, and name is searchable so that typing in
        // the combo narrows the list.
        this(new TagEntityProvider(dravevanApi, TagFilter.builder()
                .entityDescriptor(TagEntityDescriptor.builder()
                        .id(FieldDescriptor.fetch())
                        .name(FieldDescriptor.fetchAndSearch())
                        .build())
                .build()));
    }

    /**
     * Create a new instance of {@link TagComboBox}, allowing to pick a tag after applying
     * the {@code filter} (inclusion / exclusions) and choosing a {@code securedFetch} policy.
     *
     * @param dravevanApi    instance of {@link DravevanApi}
     * @param filter       filter to apply to the return list of tags from the backend
     * @param securedFetch whether to use secured fetch or not
     */
    public TagComboBox(@NonNull DravevanApi dravevanApi,
                       @NonNull TagFilter filter,
                       boolean securedFetch) {
        this(new TagEntityProvider(dravevanApi, filter, securedFetch));
    }

    /**
     * Create a new instance of {@link TagComboBox}, allowing to pick a tag from the provided
     * {@code entityProvider}.
     *
     * @param entityProvider implementation of {@link EntityProvider} providing
     *                       the source list of {@link TagEntity} instances to display
     *                       in the combo box
     */
    public TagComboBox(@NonNull EntityProvider<TagEntity> entityProvider) {
        super(entityProvider, ORDER_PROPERTY);

        setCaption("Select tag");
        setItemCaptionGenerator((ItemCaptionGenerator<TagEntity> & Serializable) TagEntity::getName);
        // The user cannot pick an empty entry. The value can still be cleared from code, for
        // example by clear() or setPlaceholder.
        setEmptySelectionAllowed(false);
    }

    @Override
    public void setPlaceholder(String placeholder) {
        super.setPlaceholder(placeholder);
        setSelectedItem(null);
    }
}

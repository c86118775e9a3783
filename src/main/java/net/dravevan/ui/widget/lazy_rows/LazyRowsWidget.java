/*
 * Shows entities as row components that are fetched page by page as the user scrolls, with a map
 * from entity to row as the only record of what is shown. Nothing is built until refresh runs: it
 * discards the old rows, makes a new lazy layout and registers a loader that pulls the next page
 * from the data provider and adds its rows. The loader stops once an empty page follows loaded
 * rows. After that, change events and row callbacks add, update or remove single rows, swap a
 * no-data placeholder in and out, and report the row count. Because build leaves the layout unset,
 * refresh must run before addRow or removeRow.
 */
package net.dravevan.ui.widget.lazy_rows;

import com.google.common.collect.ImmutableList;
import com.vaadin.ui.Component;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.bold.Bold;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.ui.widget.AbstractWidget;
import net.dravevan.ui.widget.Refreshable;
import net.dravevan.unsorted.event.EntitySetChangeEvent;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.vaadin.alump.lazylayouts.LazyComponentContainer;
import org.vaadin.alump.lazylayouts.LazyComponentProvider;
import org.vaadin.alump.lazylayouts.LazyComponentRequestEvent;
import org.vaadin.alump.lazylayouts.LazyVerticalLayout;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MPanel;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

/**
 * The main goal of this widget is to represent lazy component loading in Vaadin, where widget is composed of multiple
 * rows (widgets/components). At first, only a limited amount of rows is displayed (usually 10) the others are
 * displayed once the scrollbar hits the beginning of them.
 * <p>
 * Widget implements {@link Refreshable} as the {@link Refreshable#refresh()} method will load rows based on pagination.
 * Also, the {@link #onEvent(EntitySetChangeEvent)} method is implemented to handle events like ADD, MODIFY, and REMOVE
 * with entities for rows.
 * <p>
 * This approach needs a data provider (a generic one to support any row type).
 *
 * @param <T> entity type
 * @param <E> event type
 * @see org.vaadin.alump.lazylayouts
 */
public final class LazyRowsWidget<T extends AbstractEntity, E extends EntitySetChangeEvent> extends AbstractWidget
        implements Refreshable, EventListener<E> {

    private static final long serialVersionUID = 8997762209147274573L;

    /**
     * Id that marks the placeholder, so that addRow can find and remove it.
     */
    private static final String NO_DATA_DESCRIPTION_COMPONENT_ID = "no-data-description";
    private static final String NO_DATA_DESCRIPTION_HTML = "Nothing to show or no access to this data";
    /**
     * Page size used when the configuration leaves pageSize null.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Maps each entity to its row; keys rely on the entity's equals and hashCode, so an equal
     * entity counts as already shown. This is a concurrent map, so the order of rows read from it
     * is unspecified and is not the display order.
     */
    private final Map<T, LazyRow<T>> mapping = new ConcurrentHashMap<>();

    private final DataProvider<T> dataProvider;
    private final Supplier<LazyRowFactory<T>> rowBuilderProvider;

    private final Configuration configuration;

    private LazyVerticalLayout lazyVerticalLayout;

    /**
     * Optional; when it is null, no count notifications are sent.
     */
    private RowsCountChangeListener rowsCountChangeListener;

    // ----------------------------------------------------------------

    public LazyRowsWidget(@NonNull Role role,
                          @NonNull DataProvider<T> dataProvider,
                          @NonNull Supplier<LazyRowFactory<T>> rowsFactory,
                          @NonNull Configuration configuration) {

        super(role);

        this.dataProvider = dataProvider;
        this.rowBuilderProvider = rowsFactory;

        this.configuration = configuration;

        withStyleName("lazy-rows-widget");

        withMargin(false);
        setSizeFull();
    }

    @Override
    public void build() {
        // do not build on startup
    }

    // ----------------------------------------------------------------

    public Collection<T> getEntities() {
        // Returns a live key view of the map, so it changes as rows are added or removed.
        return this.mapping.keySet();
    }

    public Collection<LazyRow<T>> getRows() {

        // Returns an immutable snapshot that later row changes do not affect.
        return this.mapping.values().stream()
                .collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
    }

    @Override
    public void refresh() {

        // Every current row is destroyed before it is forgotten, so each refresh starts from an
        // empty map.
        this.mapping.values().forEach(LazyRow::destroy);
        this.mapping.clear();

        // A fresh wrapper is made on each refresh and captured by the loader below, so loading
        // always restarts at page 0; a configured pageSize overrides the default of 10.
        PageableWrapper pageableWrapper = new PageableWrapper(
                Objects.nonNull(this.configuration.getPageSize()) ? this.configuration.getPageSize() : PAGE_SIZE);

        this.lazyVerticalLayout = UiUtils.buildLazyVerticalLayout();
        this.lazyVerticalLayout.addStyleName("padding");

        // The intersection cast makes the lambda serializable along with the layout, and each
        // scroll request runs the load through UiUtils.accessUi with this widget's UI.
        this.lazyVerticalLayout.enableLazyLoading((LazyComponentProvider & Serializable) loadingRequestEvent ->
                UiUtils.accessUi(this.getUI(), () -> zonesLazyLoading(pageableWrapper, loadingRequestEvent)));

        // Replaces any previous panel, so only the new layout is shown.
        removeAllComponents();

        add(new MPanel()
                .withFullWidth()
                .withFullHeight()
                .withContent(this.lazyVerticalLayout)
        ).withStyleName("borderless", "text-center");
    }

    /**
     * Handles one load request by fetching the current page, adding its rows, and then either
     * advancing or stopping. Example with page size 10 and 13 entities: page 0 gives 10 rows and
     * turns to page 1, page 1 gives 3 and turns to page 2, and page 2 gives none while 13 rows are
     * mapped, so loading is disabled. A short page alone does not stop loading.
     */
    private void zonesLazyLoading(PageableWrapper pageableWrapper, LazyComponentRequestEvent loadingRequestEvent) {

        List<T> result = dataProvider.get(pageableWrapper.getPageable());
        LazyComponentContainer container = loadingRequestEvent.getComponentContainer();

        // When the page is empty and no rows are mapped, for example on the first request against
        // an empty source, the placeholder is shown and loading stops without turning the page.
        if (result.isEmpty() && this.mapping.isEmpty()) {
            container.disableLazyLoading();

            container.addComponent(getNoDataDescription());

            getUI().push();
            return;
        }

        // addRow skips entities that are already mapped, such as ones added earlier by an event.
        result.forEach(this::addRow);

        // getUI() is null while the widget is detached, so the push happens only while it is
        // attached.
        if (this.isAttached()) {
            getUI().push();
        }

        // Loading advances while pages bring data; an empty page after loaded rows ends it.
        if (this.mapping.isEmpty() || !result.isEmpty()) {
            pageableWrapper.turnPage();
        } else {
            container.disableLazyLoading();
        }
    }

    private Component getNoDataDescription() {

        // Configured description text goes into an MLabel; without one, the default message is
        // shown through Bold.
        return new MCssLayout()
                .withId(NO_DATA_DESCRIPTION_COMPONENT_ID)
                .add(Objects.nonNull(this.configuration.getNoDataDescriptionHtml())
                        ? new MLabel(this.configuration.getNoDataDescriptionHtml()) : new Bold(NO_DATA_DESCRIPTION_HTML))
                .withStyleName("white-space-break")
                .withStyleName("text-center");
    }

    // ----------------------------------------------------------------

    @Override
    public void onEvent(E event) {

        // Merges the single entity and the collection carried by the event. An entity present in
        // both is handled twice, and for ADD and REMOVE the second pass does nothing.
        Collection<AbstractEntity> entities = new ArrayList<>();

        if (Objects.nonNull(event.getEntity())) {
            entities.add(event.getEntity());
        }

        if (Objects.nonNull(event.getEntities())) {
            entities.addAll(event.getEntities());
        }

        for (AbstractEntity entity : entities) {
            // The operation is only checked inside the loop, so an event with no entities never
            // reaches the exception, whatever its operation.
            switch (event.getOperation()) {
                case ADD:
                    // Unchecked cast from AbstractEntity to T.
                    this.addRow((T) entity);
                    break;
                case MODIFY:
                    this.updateRow((T) entity);
                    break;
                case REMOVE:
                    this.removeRow((T) entity);
                    break;
                default:
                    throw new IllegalStateException("Unsupported operation '" + event.getOperation() + "'");
            }
        }
    }

    // ----------------------------------------------------------------

    /**
     * Adds a new Row to the Lazy Layout.
     *
     * @param entity for new Row.
     */
    public void addRow(@NonNull T entity) {

        // An entity that is already shown is ignored, and the listener is not notified.
        if (this.mapping.containsKey(entity)) {
            return;
        }

        // The placeholder is dropped only when the layout holds exactly it, at index 0, plus one
        // other component; with any other count it stays.
        if (this.lazyVerticalLayout.getComponentCount() == 2
                && NO_DATA_DESCRIPTION_COMPONENT_ID.equals(this.lazyVerticalLayout.getComponent(0).getId())) {
            this.lazyVerticalLayout.removeComponent(this.lazyVerticalLayout.getComponent(0));
        }

        // A factory is taken from the supplier for every row.
        LazyRow<T> lazyRow = rowBuilderProvider.get().build(entity);

        this.mapping.put(entity, lazyRow);
        this.lazyVerticalLayout.addComponent(lazyRow);

        // The row can later remove itself through removeRow, which also destroys it.
        lazyRow.setRowRemovedCallback(this::removeRow);

        // Reports the new total, for example 4 after a fourth row is added.
        if (this.rowsCountChangeListener != null) {
            this.rowsCountChangeListener.onRowsCountChanged(this.mapping.size());
        }
    }

    /**
     * Updates Row by passed entity.
     *
     * @param entity to map by.
     */
    public void updateRow(@NonNull T entity) {

        // The row is found by equality; the new entity is passed to the row, while the map keeps
        // its original key instance.
        if (this.mapping.containsKey(entity)) {
            this.mapping.get(entity).update(entity);
        }
    }

    /**
     * Removes row for given entity.
     *
     * @param entity to map by.
     */
    public void removeRow(@NonNull T entity) {

        // Removing from the map first makes a repeated call, including one from the row's own
        // callback, do nothing.
        LazyRow<T> lazyRow = this.mapping.remove(entity);

        if (Objects.nonNull(lazyRow)) {
            lazyRow.destroy();
            this.lazyVerticalLayout.removeComponent(lazyRow);

            // One component left means the last row is gone, so the placeholder comes back.
            if (this.lazyVerticalLayout.getComponentCount() == 1) {
                this.lazyVerticalLayout.addComponent(getNoDataDescription());
            }

            if (this.rowsCountChangeListener != null) {
                this.rowsCountChangeListener.onRowsCountChanged(this.mapping.size());
            }
        }
    }

    public void setRowsCountChangeListener(final RowsCountChangeListener rowsCountChangeListener) {
        this.rowsCountChangeListener = rowsCountChangeListener;
    }

    // ----------------------------------------------------------------

    @FunctionalInterface
    public interface DataProvider<T> {

        /**
         * Returns one page of entities; an empty list means there is no more data.
         */
        List<T> get(@NonNull Pageable pageable);

    }

    /**
     * Mutable page holder, because the loader lambda can only capture an effectively final
     * reference.
     */
    @Getter
    @Setter
    private static class PageableWrapper {

        private Pageable pageable;

        PageableWrapper(int pageSize) {
            // Starts at page 0 and sorts by id ascending, so pages follow a stable order.
            this.pageable = PageRequest.of(0, pageSize, Sort.by(Sort.Direction.ASC, "id"));
        }

        void turnPage() {
            // Pageable.next() keeps the size and sort and moves to the following page number.
            this.pageable = this.pageable.next();
        }
    }

    @Getter
    @Builder
    public static class Configuration implements Serializable {

        private static final long serialVersionUID = -8956890915528692556L;

        /**
         * When null, the default bold message is shown.
         */
        private final String noDataDescriptionHtml;

        /**
         * When null, PAGE_SIZE is used.
         */
        private final Integer pageSize;
    }

    @FunctionalInterface
    public interface RowsCountChangeListener extends Serializable {

        /**
         * Called with the row count after each add or remove that changed the map.
         */
        void onRowsCountChanged(int rows);
    }
}

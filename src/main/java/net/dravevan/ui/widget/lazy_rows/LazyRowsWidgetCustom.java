/*
 * Lazily loads rows for any entity type as the user scrolls: refresh discards the old rows, builds
 * a new lazy layout and registers a loader that fetches one page per request. It keeps a plain map
 * from entity to row, shows no placeholder, reports no counts and ignores events. Because build
 * leaves the layout unset, refresh must run before addRow or removeRow.
 */
package net.dravevan.ui.widget.lazy_rows;

import com.google.common.collect.ImmutableList;
import com.vaadin.ui.Component;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.NonNull;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.ui.widget.AbstractWidget;
import net.dravevan.ui.widget.Refreshable;

import org.springframework.data.domain.Pageable;
import org.vaadin.alump.lazylayouts.LazyComponentContainer;
import org.vaadin.alump.lazylayouts.LazyComponentProvider;
import org.vaadin.alump.lazylayouts.LazyVerticalLayout;
import org.vaadin.viritin.layouts.MPanel;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

public class LazyRowsWidgetCustom<T, E extends AbstractDravevanEvent> extends AbstractWidget implements Refreshable, EventListener<E> {

    private static final long serialVersionUID = 8487200771013770041L;

    /**
     * A plain HashMap, so keys need consistent equals and hashCode, and rows come back in no
     * particular order.
     */
    private final Map<T, LazyRowCustom<T>> mapping = new HashMap<>();

    private final DataProvider<T> dataProvider;
    private final Supplier<LazyRowFactoryCustom<T>> lazyRowFactory;

    private LazyVerticalLayout lazyVerticalLayout;

    // ----------------------------------------------------------------

    public LazyRowsWidgetCustom(@NonNull Role role,
                                @NonNull DataProvider<T> dataProvider,
                                @NonNull Supplier<LazyRowFactoryCustom<T>> lazyRowFactory) {

        super(role);

        this.dataProvider = dataProvider;
        this.lazyRowFactory = lazyRowFactory;

        this.withStyleName("lazy-rows-widget");

        this.withMargin(false);
        this.setSizeFull();
    }

    @Override
    public void build() {
        // do not build on startup
    }

    // ----------------------------------------------------------------

    public Collection<LazyRowCustom<T>> getRows() {

        // Returns an immutable snapshot of the current rows.
        return this.mapping.values().stream()
                .collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
    }

    @Override
    public void refresh() {

        // Destroys the rows still mapped before clearing the map; rows taken out earlier by
        // removeRow are not destroyed here.
        this.mapping.values().forEach(LazyRowCustom::destroy);
        this.mapping.clear();

        this.lazyVerticalLayout = UiUtils.buildLazyVerticalLayout();
        this.lazyVerticalLayout.addStyleName("padding");

        // current page, kept across lazy loading requests
        Pageable[] pageable = {Pageable.ofSize(1)};

        // The lambda is made serializable, and each request runs through UiUtils.accessUi with
        // this widget's UI.
        this.lazyVerticalLayout.enableLazyLoading((LazyComponentProvider & Serializable) loadingRequestEvent ->
                UiUtils.accessUi(this.getUI(), () -> {

                    // Paging starts from Pageable.ofSize(1), which is page 0 with one entity per
                    // page and no sort; the one-element array lets the lambda replace the page
                    // between requests.
                    List<T> result = dataProvider.get(pageable[0]);
                    LazyComponentContainer container = loadingRequestEvent.getComponentContainer();

                    // Rows that are already mapped are skipped.
                    result.forEach(this::addRow);

                    if (this.isAttached()) {
                        getUI().push();
                    }

                    // With page size 1, entity A on page 0 turns to page 1, and an empty page 1
                    // while A is mapped stops loading. If the first page is empty, the map stays
                    // empty, so each request turns the page and loading stays enabled.
                    if (this.mapping.isEmpty() || !result.isEmpty()) {
                        pageable[0] = pageable[0].next();
                    } else {
                        container.disableLazyLoading();
                    }
                }));

        // Replaces the previous panel.
        this.removeAllComponents();

        this.add(new MPanel()
                .withFullWidth()
                .withFullHeight()
                .withContent(this.lazyVerticalLayout)
        ).withStyleName("borderless", "text-center");
    }

    // ----------------------------------------------------------------

    @Override
    public void onEvent(E event) {

    }

    // ----------------------------------------------------------------

    /**
     * Adds a new Row to the Lazy Layout.
     *
     * @param entity for new Row.
     */
    public void addRow(@NonNull T entity) {

        // Entities equal to a mapped key are skipped.
        if (!this.mapping.containsKey(entity)) {
            // A factory is taken from the supplier for each new row.
            LazyRowCustom<T> lazyRowCustom = this.lazyRowFactory.get().build(entity);

            this.mapping.put(entity, lazyRowCustom);
            this.lazyVerticalLayout.addComponent(lazyRowCustom);

            // Lets the row remove itself through removeRow.
            lazyRowCustom.setRowRemovedCallback(this::removeRow);
        }
    }

    /**
     * Updates Row by passed entity.
     *
     * @param entity to map by.
     */
    public void updateRow(@NonNull T entity) {

        // Only mapped rows are updated, and the map keeps its original key instance.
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

        // Here the row is only taken out of the map and the layout; destroy is called only from
        // refresh.
        LazyRowCustom<T> lazyRow = this.mapping.remove(entity);

        if (Objects.nonNull(lazyRow)) {
            this.lazyVerticalLayout.removeComponent(lazyRow);
        }
    }

    // ----------------------------------------------------------------

    @FunctionalInterface
    public interface DataProvider<T> {

        /**
         * Returns the entities for one page; an empty list marks the end.
         */
        List<T> get(@NonNull Pageable pageable);

    }

}

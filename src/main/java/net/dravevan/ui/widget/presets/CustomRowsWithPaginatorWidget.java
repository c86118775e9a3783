/*
 * Shows one page of items from a DataProvider as rows made by a row factory, with one paginator
 * widget above the rows and one below. refresh() is the central path: it destroys the old rows,
 * asks the provider for the total matching the search text and for the current page, builds a
 * fresh row per item, records it in the entity-to-row map and rebuilds the whole layout. Page
 * changes, filtering, adding and the retention-job hook all adjust the paginator or search text
 * and then call refresh. The constructor must set the paginator before build(), because build()
 * calls refresh(), which reads it.
 */
package net.dravevan.ui.widget.presets;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;

import lombok.NonNull;

import net.dravevan.common.ui.event.EventListener;
import net.dravevan.data.repository.backup.Paginator;
import net.dravevan.ui.UIProperties;
import net.dravevan.ui.widget.AbstractWidget;
import net.dravevan.ui.widget.PaginatorWidget;
import net.dravevan.ui.widget.Refreshable;
import net.dravevan.ui.widget.lazy_rows.LazyRowCustom;
import net.dravevan.ui.widget.lazy_rows.LazyRowFactoryCustom;
import net.dravevan.data.AbstractDravevanEvent;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.vaadin.viritin.layouts.MPanel;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

public class CustomRowsWithPaginatorWidget<T, E extends AbstractDravevanEvent> extends AbstractWidget implements Refreshable, EventListener<E> {

    /**
     * Maps each shown entity to its row, so it depends on T's equals and hashCode; refresh()
     * clears and refills it, so it only ever holds the current page.
     */
    private final Map<T, LazyRowCustom<T>> mapping = new HashMap<>();

    private final DataProvider<T> dataProvider;
    private final Supplier<LazyRowFactoryCustom<T>> lazyRowFactory;
    private final UIProperties uiProperties;
    private MVerticalLayout mainLayout;
    private PaginatorWidget topPaginator;
    private PaginatorWidget bottomPaginator;
    /**
     * refresh() replaces this with a new instance each time, so a reference taken from
     * getPaginator() stops tracking later refreshes.
     */
    Paginator paginator;
    /**
     * Stays null until filterRows is called and is passed to the provider unchanged, null
     * included.
     */
    private String searchText;

    public CustomRowsWithPaginatorWidget(
            @NonNull Role role,
            @NonNull DataProvider<T> dataProvider,
            @NonNull Supplier<LazyRowFactoryCustom<T>> lazyRowFactory,
            @NonNull UIProperties uiProperties) {

        super(role);

        this.dataProvider = dataProvider;
        this.lazyRowFactory = lazyRowFactory;
        this.uiProperties = uiProperties;
        // Starts on page 0 with the configured page size; the item count is filled in by the first
        // refresh().
        this.paginator = Paginator.builder()
                .currentPageIndex(0L)
                .pageSize(uiProperties.getConfigPush().getCustomJobPreviewTab().getPageSize())
                .build();

        setSizeFull();

        build();
    }

    @Override
    public void build() {

        // Both paginators must exist before refresh() runs, since it calls showPaginator on each
        // and adds them to the layout.
        topPaginator = new PaginatorWidget();
        topPaginator.setChangePageListener(this::changePage);
        bottomPaginator = new PaginatorWidget(true);
        bottomPaginator.setChangePageListener(this::changePage);

        this.refresh();
    }

    public Collection<LazyRowCustom<T>> getRows() {

        // Returns an immutable snapshot of the current rows; later changes to the map are not
        // reflected in it.
        return this.mapping.values().stream().collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
    }

    @Override
    public void refresh() {

        removeAllComponents();

        // Each old row is destroyed before the map drops it, because refresh builds new rows
        // rather than reusing them.
        this.mapping.values().forEach(LazyRowCustom::destroy);
        this.mapping.clear();

        int totalPresetsCount = this.dataProvider.size(this.searchText);

        // Keeps the page size and page index but takes the fresh item count, so the paginators
        // show the total for the current search text.
        this.paginator = Paginator.builder()
                .pageSize(this.paginator.getPageSize())
                .currentPageIndex(this.paginator.getCurrentPageIndex())
                .itemCount(totalPresetsCount)
                .build();

        // PageRequest pages are zero-based like the paginator's index; for example index 2 with
        // size 10 requests items 20 to 29 of the filtered result.
        Pageable p = PageRequest.of((int) paginator.getCurrentPageIndex(), (int) paginator.getPageSize());

        mainLayout = new MVerticalLayout().withMargin(false).withStyleName("padding-top");

        this.dataProvider.get(p, this.searchText).forEach(result -> {
            LazyRowCustom<T> row = this.lazyRowFactory.get().build(result);
            // The callback lets a row remove itself through removeRow, which drops it from both
            // the map and the layout.
            row.setRowRemovedCallback(this::removeRow);
            mainLayout.add(row);
            this.mapping.put(result, row);
        });

        this.topPaginator.showPaginator(this.paginator);
        this.bottomPaginator.showPaginator(this.paginator);

        // With a page size of 10, a total of 10 hides both paginators because everything fits on
        // one page, while 11 shows them.
        if (totalPresetsCount <= uiProperties.getConfigPush().getCustomJobPreviewTab().getPageSize()) {
            topPaginator.setVisible(false);
            bottomPaginator.setVisible(false);
        } else {
            topPaginator.setVisible(true);
            bottomPaginator.setVisible(true);
        }

        this.withMargin(false);

        this.add(new MVerticalLayout()
                .withStyleName("push-lazy-rows-widget")
                .withMargin(false)
                .add(topPaginator)
                .add(
                        new MPanel()
                                .withFullWidth()
                                .withFullHeight()
                                .withContent(mainLayout)
                        )
                .withStyleName("borderless", "text-center")
                .add(bottomPaginator)
        );
    }

    /**
     * Events are accepted but ignored.
     */
    @Override
    public void onEvent(E event) {
    }

    public void addRow(@NonNull T entity) {

        // Only entities without a row are handled, and the row built here lasts only until
        // refresh(), which destroys every mapped row and rebuilds the page from the provider; the
        // entity is shown only if the provider returns it for the current page.
        if (!this.mapping.containsKey(entity)) {

            LazyRowCustom<T> lazyRowCustom = this.lazyRowFactory.get().build(entity);
            this.mapping.put(entity, lazyRowCustom);
            lazyRowCustom.setRowRemovedCallback(this::removeRow);

            refresh();
        }
    }

    public void updateRow(@NonNull T entity) {

        // With a filter active, an update may change whether the entity still matches, so the page
        // is fetched again; otherwise only its row is updated in place, and nothing happens if it
        // is not on this page.
        if (StringUtils.isNotEmpty(this.searchText)) {
            refresh();
        } else {
            LazyRowCustom<T> row = this.mapping.get(entity);
            if (Objects.nonNull(row)) {
                row.update(entity);
            }
        }
    }

    public void removeRow(@NonNull T entity) {

        // Removes the row without fetching again, so the item count and the paginators keep their
        // old values until the next refresh.
        LazyRowCustom<T> lazyRow = this.mapping.remove(entity);
        if (Objects.nonNull(lazyRow)) {
            mainLayout.removeComponent(lazyRow);
        }
    }

    public void refreshAfterRetentionJobFinished() {
        // move to the first page and refresh
        this.paginator.setCurrentPageIndex(0L);
        refresh();
    }

    private void changePage(@NotNull Paginator paginator) {

        // Only the page index is taken from the emitted paginator; the page size and item count
        // stay this widget's own.
        this.paginator.setCurrentPageIndex(paginator.getCurrentPageIndex());

        refresh();

        this.topPaginator.showPaginator(this.paginator);
        this.bottomPaginator.showPaginator(this.paginator);
    }

    public void filterRows(String searchFilter) {

        this.searchText = searchFilter;
        // A new filter returns to the first page because the old index may lie past the end of the
        // filtered results.
        this.paginator.setCurrentPageIndex(0L);
        refresh();
    }

    public Paginator getPaginator() {
        return this.paginator;
    }

    /**
     * get returns one page of the items that match searchText, and size returns the total that
     * match; both receive the same searchText, which may be null.
     */
    public interface DataProvider<T> {

        List<T> get(@NonNull Pageable pab, String searchText);

        int size(String searchText);
    }
}

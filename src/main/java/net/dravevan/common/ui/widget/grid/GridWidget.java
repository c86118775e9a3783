package net.dravevan.common.ui.widget.grid;

import com.vaadin.data.provider.DataProvider;
import com.vaadin.data.provider.QuerySortOrder;
import com.vaadin.event.selection.SelectionListener;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.server.Page;
import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.shared.ui.ValueChangeMode;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Grid;
import com.vaadin.ui.PopupView;
import com.vaadin.ui.StyleGenerator;
import com.vaadin.ui.themes.ValoTheme;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.dravevan.common.ui.Css;
import net.dravevan.common.ui.widget.ConfirmDialogPopupV3;

import org.springframework.data.domain.Sort;
import org.vaadin.spring.events.EventBus;
import org.vaadin.spring.events.EventBusListener;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * A grid over the entities of an {@link EntityProvider}, fetched page by page as the grid scrolls,
 * filtered by the text of its search field and sorted by the grid's sort order. Above the grid
 * stand its title and a row of header components; a header component with a {@link Condition} is
 * enabled only while the condition is met, and is checked again whenever the selection or the
 * rows change.
 *
 * @param <T> type of the entities
 */
public class GridWidget<T> extends MVerticalLayout {

    private static final long serialVersionUID = -6540788051587862286L;

    private final EntityProvider<T> entityProvider;

    private final Grid<T> grid = new Grid<>();

    private final MCssLayout titleSlot = new MCssLayout().withFullWidth();

    private final MCssLayout header = new MCssLayout().withStyleName(Css.GRID_CONTROLS).withFullWidth();

    private final MTextField searchField = new MTextField()
            .withPlaceholder("Search...")
            .withIcon(VaadinIcons.SEARCH)
            .withStyleName(ValoTheme.TEXTFIELD_INLINE_ICON, Css.GRID_CONTROL);

    private final Map<Component, Condition> conditions = new LinkedHashMap<>();

    public GridWidget(EntityProvider<T> entityProvider) {
        this.entityProvider = entityProvider;

        withMargin(false).withSpacing(false).withStyleName(Css.GRID_WRAPPER);

        grid.setWidth(100, Unit.PERCENTAGE);
        grid.setDataProvider(DataProvider.fromFilteringCallbacks(
                query -> entityProvider.fetch(getSearchText(), query.getOffset(), query.getLimit(), toSort(query.getSortOrders())).stream(),
                query -> entityProvider.size(getSearchText())));
        listenToSelection();

        searchField.setValueChangeMode(ValueChangeMode.LAZY);
        searchField.addValueChangeListener(event -> refreshRows());

        add(titleSlot, header, grid);
    }

    public Grid<T> getGrid() {
        return grid;
    }

    public EntityProvider<T> getEntityProvider() {
        return entityProvider;
    }

    public MTextField getSearchField() {
        return searchField;
    }

    /**
     * The text of the search field, or null when it holds none.
     */
    protected String getSearchText() {
        String text = searchField.getValue();
        return text == null || text.isEmpty() ? null : text;
    }

    /**
     * Reloads the rows and checks the header conditions again.
     */
    public void refreshRows() {
        grid.getDataProvider().refreshAll();
        evaluateConditions();
    }

    public void updateRow(T entity) {
        grid.getDataProvider().refreshItem(entity);
        evaluateConditions();
    }

    public void updateRows(Collection<T> entities) {
        entities.forEach(entity -> grid.getDataProvider().refreshItem(entity));
        evaluateConditions();
    }

    public Set<T> getSelectedEntities() {
        return grid.getSelectedItems();
    }

    /**
     * @return one of the selected entities, or null when none is selected
     */
    public T getFirstSelectedEntity() {
        return grid.getSelectedItems().stream().findFirst().orElse(null);
    }

    public void resetSelectionModel() {
        grid.deselectAll();
        evaluateConditions();
    }

    /**
     * Enables each header component that has a condition exactly while its condition is met.
     */
    public void evaluateConditions() {
        Set<T> selected = getSelectedEntities();
        conditions.forEach((component, condition) -> component.setEnabled(condition.isMet(selected)));
    }

    public void addHeaderComponent(Component component) {
        header.add(component);
    }

    public void addHeaderComponent(Component component, Condition condition) {
        addHeaderComponent(component);
        conditions.put(component, condition);
        component.setEnabled(condition.isMet(getSelectedEntities()));
    }

    /**
     * Takes a condition written as a lambda without parameters.
     */
    public void addHeaderComponent(Component component, ComponentCondition condition) {
        addHeaderComponent(component, (Condition) condition);
    }

    /**
     * Adds a component with the popups it opens. A button that has no click listener of its own
     * opens its popup when clicked.
     */
    public void addHeaderComponent(Component component, Condition condition, Component... popups) {
        addHeaderComponent(component, condition);
        addPopups(component, popups);
    }

    public void addHeaderComponent(Component component, Component... popups) {
        addHeaderComponent(component);
        addPopups(component, popups);
    }

    private void addPopups(Component component, Component... popups) {
        for (Component popup : popups) {
            header.add(popup);
        }
        if (popups.length == 1 && component instanceof Button && ((Button) component).getListeners(Button.ClickEvent.class).isEmpty()) {
            Component popup = popups[0];
            ((Button) component).addClickListener((Button.ClickListener & Serializable) event -> {
                if (popup instanceof PopupView) {
                    ((PopupView) popup).setPopupVisible(true);
                } else if (popup instanceof ConfirmDialogPopupV3) {
                    ((ConfirmDialogPopupV3) popup).show();
                }
            });
        }
    }

    public Grid.Column<T, ?> getColumn(String columnId) {
        return grid.getColumn(columnId);
    }

    /**
     * Moves header components into one group with the given style name.
     */
    public void groupComponents(String styleName, Component... components) {
        groupComponents(styleName, Arrays.asList(components));
    }

    public void groupComponents(String styleName, Collection<? extends Component> components) {
        MCssLayout group = new MCssLayout().withStyleName(Css.GRID_DEFAULT_GROUP, styleName);
        components.forEach(group::add);
        header.add(group);
    }

    public void addSearchField() {
        addSearchField(false);
    }

    /**
     * @param fullWidth whether the search field takes the whole width of the header
     */
    public void addSearchField(boolean fullWidth) {
        if (fullWidth) {
            searchField.setWidth(100, Unit.PERCENTAGE);
        }
        header.add(searchField);
    }

    /**
     * Shows the title as plain text, so it is never read as HTML.
     *
     * @param small  whether the title is of the smaller size
     * @param inline whether the title stands in the header row, before the header components
     */
    public void addTitleXssSave(String title, boolean small, boolean inline) {
        MLabel label = new MLabel(title).withStyleName(small ? ValoTheme.LABEL_H3 : ValoTheme.LABEL_H2, Css.TITLE);
        if (inline) {
            label.setWidthUndefined();
            header.addComponent(label, 0);
        } else {
            titleSlot.removeAllComponents();
            titleSlot.add(label);
        }
    }

    public GridWidget<T> withSingleSelectionModel() {
        setSelectionMode(Grid.SelectionMode.SINGLE);
        return this;
    }

    public GridWidget<T> withMultiSelectionModel() {
        setSelectionMode(Grid.SelectionMode.MULTI);
        return this;
    }

    public GridWidget<T> withNoSelectionModel() {
        setSelectionMode(Grid.SelectionMode.NONE);
        return this;
    }

    /**
     * A new selection model starts without listeners, so the conditions listen to it again; a
     * grid without selection takes no listeners.
     */
    private void setSelectionMode(Grid.SelectionMode selectionMode) {
        grid.setSelectionMode(selectionMode);
        if (selectionMode != Grid.SelectionMode.NONE) {
            listenToSelection();
        }
        evaluateConditions();
    }

    private void listenToSelection() {
        grid.addSelectionListener((SelectionListener<T> & Serializable) event -> evaluateConditions());
    }

    public GridWidget<T> withSelectionListener(SelectionListener<T> listener) {
        grid.addSelectionListener(listener);
        return this;
    }

    public GridWidget<T> withSort(String columnId, SortDirection direction) {
        grid.sort(columnId, direction);
        return this;
    }

    /**
     * Gives the cells of the columns added so far their style names.
     */
    public GridWidget<T> withCellStyleGenerator(StyleGenerator<T> styleGenerator) {
        grid.getColumns().forEach(column -> column.setStyleGenerator(styleGenerator));
        return this;
    }

    public GridWidget<T> withRowStyleGenerator(StyleGenerator<T> styleGenerator) {
        grid.setStyleGenerator(styleGenerator);
        return this;
    }

    /**
     * Sizes the widget by the width of the browser window, now and whenever the window is resized.
     */
    public GridWidget<T> withDimens(EventBus.UIEventBus uiEventBus, GridDimen... dimens) {
        List<GridDimen> sizes = Arrays.asList(dimens);
        Page page = Page.getCurrent();
        if (page != null) {
            applyDimens(sizes, page.getBrowserWindowWidth());
        }
        uiEventBus.subscribe(new ResizeListener(sizes));
        return this;
    }

    private void applyDimens(List<GridDimen> dimens, int browserWidth) {
        dimens.stream().filter(dimen -> dimen.matches(browserWidth)).findFirst()
                .ifPresent(dimen -> setWidth(dimen.getSize(), dimen.getUnit()));
    }

    public void setBodyHeight(float height, Unit unit) {
        grid.setHeight(height, unit);
    }

    /**
     * A widget of defined height gives the grid all the height under the header.
     */
    @Override
    public void setHeight(float height, Unit unit) {
        super.setHeight(height, unit);
        if (grid != null) {
            grid.setHeight(height < 0 ? -1 : 100, height < 0 ? Unit.PIXELS : Unit.PERCENTAGE);
            setExpandRatio(grid, height < 0 ? 0 : 1);
        }
    }

    private static Sort toSort(List<QuerySortOrder> sortOrders) {
        return Sort.by(sortOrders.stream()
                .map(order -> new Sort.Order(order.getDirection() == SortDirection.ASCENDING ? Sort.Direction.ASC : Sort.Direction.DESC, order.getSorted()))
                .collect(Collectors.toList()));
    }

    /**
     * Resizes the widget when the browser window is resized.
     */
    private class ResizeListener implements EventBusListener<Page.BrowserWindowResizeEvent> {

        private static final long serialVersionUID = -8546829468452658163L;

        private final List<GridDimen> dimens;

        ResizeListener(List<GridDimen> dimens) {
            this.dimens = dimens;
        }

        @Override
        public void onEvent(org.vaadin.spring.events.Event<Page.BrowserWindowResizeEvent> event) {
            applyDimens(dimens, event.getPayload().getWidth());
        }
    }
}

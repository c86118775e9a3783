package net.dravevan.common.ui.widget.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.data.provider.DataProvider;
import com.vaadin.data.provider.Query;
import com.vaadin.data.provider.QuerySortOrder;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.vaadin.viritin.button.MButton;

class GridWidgetTest {

    private final List<String> rows = IntStream.range(0, 95).mapToObj(i -> String.format("row-%02d", i)).collect(Collectors.toList());

    private Pageable lastPageable;

    /**
     * Pages the rows as a repository would: by the pageable's offset and size.
     */
    private final EntityProvider<String> provider = new EntityProvider<String>() {
        @Override
        public List<String> getEntities(String searchText, Pageable pageable) {
            lastPageable = pageable;
            return matching(searchText).stream().skip(pageable.getOffset()).limit(pageable.getPageSize()).collect(Collectors.toList());
        }

        @Override
        public int size(String searchText) {
            return matching(searchText).size();
        }
    };

    private List<String> matching(String searchText) {
        return rows.stream().filter(row -> searchText == null || row.contains(searchText)).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private static List<String> fetch(GridWidget<String> widget, int offset, int limit, List<QuerySortOrder> sortOrders) {
        DataProvider<String, Object> dataProvider = (DataProvider<String, Object>) widget.getGrid().getDataProvider();
        return dataProvider.fetch(new Query<>(offset, limit, sortOrders, null, null)).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private static int size(GridWidget<String> widget) {
        return ((DataProvider<String, Object>) widget.getGrid().getDataProvider()).size(new Query<>());
    }

    @Test
    void gridFetchesAnyRangeOfRowsPageByPageWithTheGridsSortOrder() {
        GridWidget<String> widget = new GridWidget<>(provider);

        // A range that starts inside a page takes the rest of that page and the head of the next.
        assertEquals(rows.subList(30, 70), fetch(widget, 30, 40, QuerySortOrder.desc("name").build()));
        assertEquals(Sort.by(Sort.Direction.DESC, "name"), lastPageable.getSort());
        assertEquals(rows.subList(90, 95), fetch(widget, 90, 40, Collections.emptyList()));
        assertEquals(rows.subList(0, 10), fetch(widget, 0, 10, Collections.emptyList()));
        assertEquals(95, size(widget));
    }

    @Test
    void searchFieldTextFiltersRowsAndCount() {
        GridWidget<String> widget = new GridWidget<>(provider);
        widget.addSearchField();

        widget.getSearchField().setValue("row-1");

        assertEquals(10, size(widget));
        assertEquals(rows.subList(10, 20), fetch(widget, 0, 40, Collections.emptyList()));
    }

    @Test
    void headerComponentIsEnabledOnlyWhileItsConditionsAreMet() {
        GridWidget<String> widget = new GridWidget<>(provider).withMultiSelectionModel();
        MButton edit = new MButton("Edit");
        MButton remove = new MButton("Remove");
        boolean[] writeAccess = {true};
        widget.addHeaderComponent(edit, new MultiCondition()
                .add((AccessCondition) () -> writeAccess[0])
                .add(DefinedConditions.SELECTION_ONE));
        widget.addHeaderComponent(remove, DefinedConditions.SELECTION_POSITIVE);

        assertFalse(edit.isEnabled());
        assertFalse(remove.isEnabled());

        widget.getGrid().select("row-01");
        assertTrue(edit.isEnabled());
        assertTrue(remove.isEnabled());

        widget.getGrid().select("row-02");
        assertFalse(edit.isEnabled());
        assertTrue(remove.isEnabled());

        widget.getGrid().deselect("row-02");
        writeAccess[0] = false;
        widget.evaluateConditions();
        assertFalse(edit.isEnabled());

        widget.resetSelectionModel();
        assertFalse(remove.isEnabled());
    }
}

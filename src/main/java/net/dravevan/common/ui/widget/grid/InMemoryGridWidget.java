package net.dravevan.common.ui.widget.grid;

import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.server.SerializableBiPredicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.data.domain.Pageable;

/**
 * A {@link GridWidget} over entities held in memory. The search predicate decides which entities
 * match the search text; the grid sorts them in memory.
 *
 * @param <T> type of the entities
 */
public class InMemoryGridWidget<T> extends GridWidget<T> {

    private static final long serialVersionUID = 2601457587003848601L;

    private final ListProvider<T> entities;

    private final ListDataProvider<T> dataProvider;

    public InMemoryGridWidget() {
        this(new ListProvider<>());
    }

    private InMemoryGridWidget(ListProvider<T> entities) {
        super(entities);
        this.entities = entities;
        this.dataProvider = new ListDataProvider<>(entities.list);
        this.dataProvider.setFilter(entity -> entities.matches(entity, getSearchText()));
        getGrid().setDataProvider(dataProvider);
    }

    public List<T> getAllEntities() {
        return new ArrayList<>(entities.list);
    }

    public void addEntity(T entity) {
        entities.list.add(entity);
        refreshRows();
    }

    public void addEntities(Collection<T> newEntities) {
        entities.list.addAll(newEntities);
        refreshRows();
    }

    public void removeEntity(T entity) {
        getGrid().deselect(entity);
        entities.list.remove(entity);
        refreshRows();
    }

    public void removeEntities(Collection<T> removed) {
        new ArrayList<>(removed).forEach(this::removeEntity);
    }

    public void removeAllEntities() {
        getGrid().deselectAll();
        entities.list.clear();
        refreshRows();
    }

    public void selectEntity(T entity) {
        getGrid().select(entity);
    }

    public void setSearchPredicate(SerializableBiPredicate<T, String> searchPredicate) {
        entities.searchPredicate = searchPredicate;
        refreshRows();
    }

    /**
     * Adds the search field, which filters the entities with the given predicate.
     */
    public void addSearchField(SerializableBiPredicate<T, String> searchPredicate) {
        setSearchPredicate(searchPredicate);
        addSearchField();
    }

    /**
     * Shows the entities that match the text.
     */
    public void search(String searchText) {
        getSearchField().setValue(searchText == null ? "" : searchText);
    }

    /**
     * The entities, filtered by the search predicate; an entity provider so that the widget's
     * provider gives what the grid shows.
     */
    private static class ListProvider<T> implements EntityProvider<T> {

        private static final long serialVersionUID = -4047848306405296412L;

        private final List<T> list = new ArrayList<>();

        private SerializableBiPredicate<T, String> searchPredicate;

        boolean matches(T entity, String searchText) {
            return searchPredicate == null || searchPredicate.test(entity, searchText);
        }

        @Override
        public List<T> getEntities(String searchText, Pageable pageable) {
            return list.stream()
                    .filter(entity -> matches(entity, searchText))
                    .skip(pageable.getOffset())
                    .limit(pageable.getPageSize())
                    .collect(Collectors.toList());
        }

        @Override
        public int size(String searchText) {
            return (int) list.stream().filter(entity -> matches(entity, searchText)).count();
        }
    }
}

package net.dravevan.common.ui.widget.grid;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

/**
 * Gives the rows of a grid or the items of a combo box page by page.
 *
 * @param <T> type of the entities
 */
public interface EntityProvider<T> extends Serializable {

    /**
     * @param searchText the text typed into the search field, null or empty for none
     */
    List<T> getEntities(String searchText, Pageable pageable);

    int size(String searchText);

    /**
     * The entities from the given offset on, at most limit of them, fetched as pages of the
     * limit's size: a range that does not start at a page border takes two pages.
     */
    default List<T> fetch(String searchText, int offset, int limit, Sort sort) {
        if (limit <= 0) {
            return new ArrayList<>();
        }
        int page = offset / limit;
        int skip = offset % limit;
        List<T> entities = new ArrayList<>(getEntities(searchText, PageRequest.of(page, limit, sort)));
        if (skip > 0 && entities.size() == limit) {
            entities.addAll(getEntities(searchText, PageRequest.of(page + 1, limit, sort)));
        }
        return entities.subList(Math.min(skip, entities.size()), Math.min(skip + limit, entities.size()));
    }
}

package net.dravevan.ui.view.provider;

import java.util.List;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.ui.DravevanUI;
import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.data.repository.tag.TagFilter;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.service.pub.vaadin.DravevanApi;

import org.springframework.data.domain.Pageable;

/**
 * Vaadin {@link EntityProvider} implementation that supplies lists
 * of {@link TagEntity}s.
 */
@Slf4j
public class TagEntityProvider implements EntityProvider<TagEntity> {

    @NonNull
    private final DravevanApi dravevanApi;

    @NonNull
    private final TagFilter filter;

    /**
     * This is true unless the three-argument constructor says otherwise. It is passed unchanged to
     * every getTags and countTags call.
     */
    private Boolean securedFetch = true;

    @Override
    public List<TagEntity> getEntities(String search, @NonNull Pageable pageable) {
        // The caller's filter is changed in place, so its search and pageable remain set after
        // this returns.
        filter.setSearch(search);
        filter.setPageable(pageable);

        List<TagEntity> tags = dravevanApi
                .getTagService()
                .getTags(filter, DravevanUI.getCurrent().getDravevanUser(), securedFetch);

        log.debug("Fetched entities = '{}'. '{}'", tags, filter);
        return tags;
    }

    @Override
    public int size(String value) {
        // Only the search is set. The pageable left by an earlier getEntities call stays on the
        // filter.
        filter.setSearch(value);

        return dravevanApi.getTagService()
                .countTags(filter, DravevanUI.getCurrent().getDravevanUser(), securedFetch);
    }

    public TagEntityProvider(@NonNull final DravevanApi dravevanApi, @NonNull final TagFilter filter) {
        this.dravevanApi = dravevanApi;
        this.filter = filter;
    }

    /**
     * @param dravevanApi   instance of {@link DravevanApi} to access Dravevan internals
     * @param filter      instance of {@link TagFilter}, this will be updated with search and {@link Pageable}
     * @param securedFetch passed to the tag service on every fetch and count
     */
    public TagEntityProvider(@NonNull DravevanApi dravevanApi, @NonNull TagFilter filter, boolean securedFetch) {
        this.dravevanApi = dravevanApi;
        this.filter = filter;
        this.securedFetch = securedFetch;
    }
}

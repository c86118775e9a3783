/*
 * Response body for one page of tags: the TagDto entries plus a Paginator, exposed only through
 * getters.
 */
package net.dravevan._new.application.tag.adapter.web.rest.list;

import java.util.Arrays;
import java.util.List;

import net.dravevan._new.application.tag.adapter.web.rest.get.TagDto;
import net.dravevan._new.infrastructure.rest.v2.data.api.Paginator;

public final class TagsListDto {

    private List<TagDto> tags;

    private Paginator paginator;

    /**
     * Leaves both fields null, and the class has no setters to fill them afterwards.
     */
    public TagsListDto() {

    }

    /**
     * Keeps the given list reference, so later changes to that list show through getTags.
     */
    public TagsListDto(List<TagDto> tags, Paginator paginator) {
        this.tags = tags;
        this.paginator = paginator;
    }

    @Override
    public String toString() {
        return "TagsListDto{" +
                "tags=" + Arrays.toString(tags.toArray()) +
                ", paginator=" + paginator +
                '}';
    }

    public List<TagDto> getTags() {
        return tags;
    }

    public Paginator getPaginator() {
        return paginator;
    }
}

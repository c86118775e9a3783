/*
 * Declares the tag operations the web layer calls. The get and count pair reads tag projections
 * for a ProjectTagCommand. The listTags and deleteTags pair runs use cases for a given user and
 * reports the outcome through Result instead of throwing.
 */
package net.dravevan._new.application.tag.adapter.web.vaadin;

import java.util.List;

import lombok.NonNull;

import net.dravevan.common.lang.Result;
import net.dravevan._new.application.tag.adapter.web.vaadin.dto.TagProjectionDto;
import net.dravevan._new.application.tag.use_case.tag_delete.TagDeleteCommand;
import net.dravevan._new.application.tag.use_case.tag_delete.TagDeleteUseCaseResult;
import net.dravevan._new.application.tag.use_case.tag_list.TagListCommand;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.tag.ProjectTagCommand;

public interface TagEndpoint {

    List<TagProjectionDto> get(@NonNull ProjectTagCommand command);

    int count(@NonNull ProjectTagCommand command);

    /**
     * The wildcard allows one type for a success payload and a different one for a failure.
     */
    Result<?> listTags(@NonNull TagListCommand command, @NonNull DravevanUser dravevanUser);

    Result<TagDeleteUseCaseResult> deleteTags(@NonNull TagDeleteCommand command, @NonNull DravevanUser dravevanUser);
}

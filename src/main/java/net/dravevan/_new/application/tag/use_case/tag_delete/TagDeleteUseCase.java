/*
 * Contract for deleting a batch of tags, reporting successes and failures for each tag in one
 * result.
 */
package net.dravevan._new.application.tag.use_case.tag_delete;

import lombok.NonNull;

import net.dravevan.common.lang.Result;

/**
 * Tag delete use case
 */
public interface TagDeleteUseCase {

    Result<TagDeleteUseCaseResult> delete(
            @NonNull
                    TagDeleteCommand command
    );

}

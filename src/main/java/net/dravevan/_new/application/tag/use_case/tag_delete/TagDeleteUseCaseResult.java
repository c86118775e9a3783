/*
 * Holds the outcome of one delete call: the persistence results for removed tags and for failed
 * ones, each in the order the command's set was iterated.
 */
package net.dravevan._new.application.tag.use_case.tag_delete;

import java.util.List;

import lombok.Builder;

import net.dravevan._new.application.tag.adapter.persistence.impl.TagPersistenceDeleteResponse;
import net.dravevan.common.lang.Result;

/**
 * Result of {@link TagDeleteUseCase}
 */
@Builder
public class TagDeleteUseCaseResult {

    /**
     * Returns the stored list itself; a list left unset in the builder stays null.
     */
    public List<Result<TagPersistenceDeleteResponse>> getSuccessfulRemovals() {
        return successfulRemovals;
    }

    private final List<Result<TagPersistenceDeleteResponse>> successfulRemovals;

    public List<Result<TagPersistenceDeleteResponse>> getUnsuccessfulRemovals() {
        return unsuccessfulRemovals;
    }

    private final List<Result<TagPersistenceDeleteResponse>> unsuccessfulRemovals;

    @Override
    public String toString() {
        return "DeleteTagUseCaseResult{" +
                "successfulRemovals=" + successfulRemovals +
                ", unsuccessfulRemovals=" + unsuccessfulRemovals +
                '}';
    }
}

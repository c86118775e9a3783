/*
 * Carries a tag delete outcome as two lists of persistence delete results, one for successful
 * removals and one for unsuccessful ones, created through the Lombok builder and read through
 * getters.
 */
package net.dravevan._new.application.tag.use_case.tag_delete.result;

import java.util.List;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

import net.dravevan.common.lang.Result;
import net.dravevan._new.application.tag.adapter.persistence.impl.TagPersistenceDeleteResponse;

/**
 * The constructor is package-private, so code outside this package can only create instances
 * through builder().
 */
@Builder
@Getter
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class TagDeleteUseCaseResult {

    private final List<Result<TagPersistenceDeleteResponse>> successfulRemovals;
    private final List<Result<TagPersistenceDeleteResponse>> unsuccessfulRemovals;

    @Override
    public String toString() {
        return "DeleteTagUseCaseResult{" +
                "successfulRemovals=" + successfulRemovals +
                ", unsuccessfulRemovals=" + unsuccessfulRemovals +
                '}';
    }
}

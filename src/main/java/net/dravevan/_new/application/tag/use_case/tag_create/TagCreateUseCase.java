/*
 * Contract for creating one tag from a command, reporting either the new tag's identity or a
 * failure.
 */
package net.dravevan._new.application.tag.use_case.tag_create;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;

/**
 * Tag create use case
 */
public interface TagCreateUseCase {

    Result<Identity> create(
            @NonNull
                    TagCreateCommand command
    );
}

/*
 * Immutable command naming the tags to delete by identity. The set must be non-null, may be empty,
 * and holds each identity at most once.
 */
package net.dravevan._new.application.tag.use_case.tag_delete;

import java.util.Set;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import net.dravevan.common.lang.Identity;

/**
 * Tag delete command
 */
@Value
@Builder
public class TagDeleteCommand {

    @NonNull
    Set<Identity> identities;

    @Override
    public String toString() {
        return "DeleteTagCommand{" +
                "identities=" + identities +
                '}';
    }
}

/*
 * Immutable result of deleting a tag, created through the public Lombok builder, since the
 * all-arguments constructor is package-private.
 */
package net.dravevan._new.application.tag.adapter.persistence.impl;

import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.common.lang.Identity;

@Getter
@Builder
@AllArgsConstructor(access=AccessLevel.PACKAGE)
public class TagPersistenceDeleteResponse {

    /**
     * A null identity makes construction throw a NullPointerException.
     */
    @NonNull
    private final Identity identity;

    /**
     * Primitive, so it is zero when the builder omits it, while the two sets stay null if not set.
     */
    private final long devicesAffectedByTagRemovalCount;

    private final Set<Long> devicesForRediscovery;

    private final Set<Long> accountsAffectedByRemoval;

    @Override
    public String toString() {
        return "TagPersistenceDeleteResponse{" +
                "identity=" + identity +
                ", devicesAffectedByTagRemovalCount=" + devicesAffectedByTagRemovalCount +
                ", devicesForRediscovery=" + devicesForRediscovery +
                ", accountsAffectedByRemoval=" + accountsAffectedByRemoval +
                '}';
    }
}

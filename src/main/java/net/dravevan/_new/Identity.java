/*
 * Identifies an entity by a numeric id, a uuid string or both. The three of factories go through
 * the builder, reject null arguments and leave the part they were not given null, so callers must
 * expect either getter to return null.
 */
package net.dravevan._new;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

public final class Identity {

    @Getter
    private final Long id;
    @Getter
    private final String uuid;

    /**
     * The builder is private, so code outside the class creates instances through the factories,
     * while the constructor itself stays visible within the package.
     */
    @Builder(access = AccessLevel.PRIVATE)
    Identity(final Long id, final String uuid) {
        this.id = id;
        this.uuid = uuid;
    }

    public static Identity of(@NonNull Long id) {
        return Identity.builder().id(id).build();
    }

    public static Identity of(@NonNull String uuid) {
        return Identity.builder().uuid(uuid).build();
    }

    public static Identity of(@NonNull Long id, @NonNull String uuid) {
        return Identity.builder().id(id).uuid(uuid).build();
    }

    @Override
    public String toString() {
        return "Identity{" +
                "id=" + id +
                ", uuid='" + uuid + '\'' +
                '}';
    }
}

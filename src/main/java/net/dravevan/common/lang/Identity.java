/*
 * Immutable value holding a numeric id, a uuid string, or both; each of() factory rejects null
 * arguments and leaves any field it was not given null.
 */
package net.dravevan.common.lang;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.NonNull;

public final class Identity {

    private final Long id;
    private final String uuid;

    public static Identity of(@NonNull Long id){
        return Identity.builder().id(id).build();
    }

    public static Identity of(@NonNull String uuid){
        return Identity.builder().uuid(uuid).build();
    }

    public static Identity of(@NonNull Long id, @NonNull String uuid){
        return Identity.builder().id(id).uuid(uuid).build();
    }

    @Override
    public String toString() {
        return "Identity{id=" + id + ", uuid='" + uuid + '\'' + '}';
    }

    /**
     * The builder is private and the constructor package-private, so outside code uses of();
     * equals is inherited from Object.
     */
    @Builder(access = AccessLevel.PRIVATE)
    Identity(final Long id, final String uuid) {
        this.id = id;
        this.uuid = uuid;
    }

    public Long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

}

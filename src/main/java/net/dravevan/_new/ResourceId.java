package net.dravevan._new;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Body of a REST v3 response to a create request: the UUID of the created resource.
 */
@Getter
@AllArgsConstructor
public final class ResourceId {

    private final String uuid;

    @Override
    public String toString() {
        return "ResourceId{" +
                "uuid='" + uuid + '\'' +
                '}';
    }
}

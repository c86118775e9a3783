/*
 * Immutable POST request description: a required body serialized to JSON, an endpoint path, and
 * the class the response is mapped into.
 */
package net.dravevan.business.licensing.adapter;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

@Builder
@Getter
@ToString
public class PostMetadata<T> {

    @NonNull
    private final Object body;
    @NonNull
    private final String endpoint;
    @NonNull
    private final Class<T> returnType;
}

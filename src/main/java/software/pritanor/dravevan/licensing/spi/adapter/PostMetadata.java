/*
 * Describes a POST call: the body object, endpoint, return type, and an API version defaulting to
 * "v3" when the builder leaves it unset.
 */
package software.pritanor.dravevan.licensing.spi.adapter;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

@Getter
@ToString
@Builder
public class PostMetadata<T> {

    @NonNull
    private final Object body;

    @NonNull
    private final String endpoint;

    @Builder.Default @NonNull
    private final String endpointVersion = "v3";

    @NonNull
    private final Class<T> returnType;
}

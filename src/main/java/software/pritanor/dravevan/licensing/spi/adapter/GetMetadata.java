/*
 * Describes a GET call: endpoint, return type, and an API version defaulting to "v3"; build()
 * rejects a missing endpoint or return type.
 */
package software.pritanor.dravevan.licensing.spi.adapter;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

@Getter
@ToString
@Builder
public class GetMetadata<T> {

    @NonNull
    private final String endpoint;

    @Builder.Default @NonNull
    private final String endpointVersion = "v3";

    @NonNull
    private final Class<T> returnType;
}

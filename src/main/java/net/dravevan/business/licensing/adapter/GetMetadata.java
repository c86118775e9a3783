/*
 * Immutable GET request description: a required endpoint path and the class the JSON response is
 * mapped into.
 */
package net.dravevan.business.licensing.adapter;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

@Builder
@Getter
@ToString
public class GetMetadata<T> {

    @NonNull
    private final String endpoint;
    @NonNull
    private final Class<T> returnType;
}

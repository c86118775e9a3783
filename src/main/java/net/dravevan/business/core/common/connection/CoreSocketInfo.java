/*
 * Immutable address and port pair; the generated constructor rejects null for either value.
 */
package net.dravevan.business.core.common.connection;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@RequiredArgsConstructor
public final class CoreSocketInfo {

    @NonNull
    private final String address;

    @NonNull
    private final Integer port;
}

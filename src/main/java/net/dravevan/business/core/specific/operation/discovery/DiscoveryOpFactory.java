/*
 * Holds one initializer and one response handler and passes both to each DiscoveryOperation it
 * builds.
 */
package net.dravevan.business.core.specific.operation.discovery;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.business.core.specific.operation.discovery.processor.DiscoveryJobFinishedResponseHandler;

@Builder(builderClassName = "DiscoveryOpFactoryBuilder")
public final class DiscoveryOpFactory {

    @NonNull
    private final DiscoveryOperationInitializer initializer;

    @NonNull
    private final DiscoveryJobFinishedResponseHandler responseHandler;

    /**
     * Creates and returns a new Operation instance.
     *
     * @return a new {@link DiscoveryOperation} instance
     */
    public DiscoveryOperation get() {
        // Each call builds a new operation, but all of them share the same initializer and handler
        // instances.
        return DiscoveryOperation.builder()
                .initializer(initializer)
                .responseHandler(responseHandler)
                .build();
    }
}

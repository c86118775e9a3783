/*
 * Holds the shared initializer and response handler, both required when the factory is built, and
 * on each get call builds a new NetworkScanOperation from them plus the given preset and executor
 * info. The account id is not set here, so it stays null on operations made by this factory.
 */
package net.dravevan.business.core.specific.operation.scan;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.application.ExecutorInfo;
import net.dravevan.business.core.specific.operation.scan.processor.AddressScanJobFinishedResponseHandler;
import net.dravevan.data.schema.job.scan.ScanPreset;

@Builder
public final class NetworkScanOpFactory {

    @NonNull private final NetworkScanOperationInitializer initializer;

    @NonNull private final AddressScanJobFinishedResponseHandler responseHandler;

    public NetworkScanOperation get(@NonNull final ScanPreset preset, @NonNull final ExecutorInfo executorInfo) {
        return NetworkScanOperation.builder()
                .preset(preset)
                .initializer(initializer)
                .responseHandler(responseHandler)
                .executorInfo(executorInfo)
                .build();
    }
}

/*
 * Builds push operations that all share the one initializer and response handler held by the
 * factory, pairing them with a preset and executor info given per call.
 */
package net.dravevan.business.core.specific.operation.push;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.application.ExecutorInfo;
import net.dravevan.business.core.specific.operation.push.processor.PushJobFinishedResponseHandler;
import net.dravevan.data.schema.job.push.PushPresetEntity;

@Builder
public final class ConfigPushOpFactory {

  @NonNull private final PushOperationInitializer initializer;
  @NonNull private final PushJobFinishedResponseHandler responseHandler;

  /** Returns a new {@link PushOperation} instance for given data */
  public PushOperation get(
      @NonNull PushPresetEntity pushConfig, @NonNull ExecutorInfo executorInfo) {

    // Each call yields a new operation with its own random unique id and empty result; only the
    // two collaborators are shared between returned operations.
    return PushOperation.builder()
        .pushPreset(pushConfig)
        .initializer(initializer)
        .responseHandler(responseHandler)
        .executorInfo(executorInfo)
        .build();
  }
}

/*
 * Carries the requested retention settings into the update use case. Lombok's @Value and @NonNull
 * make it an immutable holder whose builder rejects null fields.
 */
package net.dravevan._new.application.push.use_case.retention_update;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import net.dravevan.data.schema.RetentionPolicy;

@Value
@Builder
public class PushRetentionUpdateCommand {
    @NonNull Boolean enabled;
    @NonNull RetentionPolicy policy;
    @NonNull Integer retentionValue;

    /**
     * This text is what the update use case writes to its debug log.
     */
    @Override
    public String toString() {
        return "RetentionUpdateCommand{" +
                "enabled=" + enabled +
                ", newRetentionPolicy=" + policy +
                ", retentionValue=" + retentionValue +
                '}';
    }
}

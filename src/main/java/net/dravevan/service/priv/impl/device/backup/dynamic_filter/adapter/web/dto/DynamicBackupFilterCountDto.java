/*
 * Immutable pair of counts built through the builder. Lombok's @NonNull makes construction throw
 * NullPointerException when either count is null.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.web.dto;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

@Getter
@Builder
public class DynamicBackupFilterCountDto {

    @NonNull
    private final Long originalCount;

    @NonNull
    private final Long restrictedCount;

    @Override
    public String toString() {
        return "DynamicBackupFilterCountDto{" +
                "originalCount=" + originalCount +
                ", restrictedCount=" + restrictedCount +
                '}';
    }

}

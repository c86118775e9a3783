/*
 * Pairs two filter totals, an original count and a restricted count. Lombok's @NonNull makes the
 * builder throw NullPointerException when either one is null.
 */
package net.dravevan.data.repository.backup.filter;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

@Builder
@Getter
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

/*
 * Immutable outcome of a backup search, linking back to its request and paginator and carrying
 * either matches or an error message.
 */
package net.dravevan.dto.search;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.device.DeviceEntity;

@ToString
@Getter
@Builder
public class BackupSearchResult {

    private final BackupSearchRequest searchRequest;
    private final Map<DeviceEntity, Set<BackupEntity>> resultMap;
    private final String errorMessage;
    private final Paginator paginator;

    /**
     * True for any non-null message, even an empty one.
     */
    public boolean hasError() {
        return Objects.nonNull(errorMessage);
    }

    /**
     * A null map and an empty map both count as empty.
     */
    public boolean isEmpty() {
        return Objects.isNull(resultMap) || resultMap.isEmpty();
    }

}

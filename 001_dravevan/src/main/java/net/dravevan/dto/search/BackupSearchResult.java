package net.dravevan.dto.search;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

import net.dravevan.schema.Backup;
import net.dravevan.schema.Device;

@ToString
@Getter
@Builder
public class BackupSearchResult {

    private final BackupSearchRequest searchRequest;
    private final Map<Device, Set<Backup>> resultMap;
    private final String errorMessage;
    private final Paginator paginator;

    public boolean hasError() {
        // Any non-null message marks the result as failed, whatever the result map holds.
        return Objects.nonNull(errorMessage);
    }

    public boolean isEmpty() {
        // A null map counts as empty.
        return Objects.isNull(resultMap) || resultMap.isEmpty();
    }

}

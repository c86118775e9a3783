/*
 * Wraps the map from backup ID to updated search output returned by the context-size update.
 */
package net.dravevan._new.application.backup.use_case.backup_search_context_size_update;

import java.util.Map;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan._new.infrastructure.search.SearchOutput;

@Getter
@Builder
public final class UpdateContextSizeResult {

    @NonNull
    private final Map<@NonNull Long, @NonNull SearchOutput> searchOutputMap;

    @Override
    public String toString() {
        return "UpdateContextSizeResult{searchOutputMap=" + searchOutputMap + '}';
    }

    /**
     * Package-private, so results are created through the builder.
     */
    UpdateContextSizeResult(@NonNull final Map<@NonNull Long, @NonNull SearchOutput> searchOutputMap) {
        this.searchOutputMap = searchOutputMap;
    }
}

/*
 * Immutable sync rule with an optional id, an optional set of source names and a required target
 * zone id, built through Lombok builders.
 */
package net.dravevan._new.application.sync.use_case.command;

import java.util.Arrays;
import java.util.Set;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

@Getter
@Builder(builderMethodName = "internalBuilder")
public final class SyncRule {

    private final Long id;
    private final Set<String> syncFrom;
    @NonNull
    private final Long toZoneId;

    public static SyncRuleBuilder builder(@NonNull Long toZoneId) {
        return internalBuilder().toZoneId(toZoneId);
    }

    public static SyncRuleBuilder builder(@NonNull Long toZoneId, @NonNull Set<String> syncFrom) {
        return internalBuilder().toZoneId(toZoneId).syncFrom(syncFrom);
    }

    @Override
    public String toString() {
        // A null syncFrom prints as 'null' in quotes, and a set prints as [a, b] in the set's
        // iteration order.
        return "SyncRule{id=" + id + ", syncFrom=" + (syncFrom == null ? "'null'" : Arrays.toString(syncFrom.toArray()))
                + ", toZoneId=" + toZoneId + '}';
    }
}

/*
 * Immutable rule that maps a set of source strings to a required target zone ID. Both builder
 * overloads demand the zone ID, and the source set stays null unless supplied.
 */
package software.pritanor.dravevan.nms.spi.use_case;

import java.util.Arrays;
import java.util.Set;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

@Getter
@Builder(builderClassName = "SyncRuleBuilder", builderMethodName = "internalBuilder")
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
        // A null source set prints as the quoted text 'null' instead of throwing. Otherwise
        // elements appear in the set's iteration order, for example [a, b].
        return "SyncRule{id=" + id + ", syncFrom=" + (syncFrom == null ? "'null'" : Arrays.toString(syncFrom.toArray()))
                + ", toZoneId=" + toZoneId + '}';
    }
}

/*
 * Immutable sync rule that pairs a target zone id with a set of source strings. The two builder
 * factories set toZoneId first, and optionally syncFrom, while id and createTime are left for the
 * caller to fill in.
 */
package net.dravevan._new.application.sync.domain.preset;

import java.util.Arrays;
import java.util.Set;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

@Getter
@Builder(builderClassName = "SyncRuleModelBuilder", builderMethodName = "internalBuilder")
public class SyncRuleModel {

    private final Long id;

    private final Long createTime;

    private final Set<String> syncFrom;

    private final Long toZoneId;

    public static SyncRuleModelBuilder builder(@NonNull Long toZoneId) {
        return internalBuilder().toZoneId(toZoneId);
    }

    public static SyncRuleModelBuilder builder(@NonNull Long toZoneId, @NonNull Set<String> syncFrom) {
        return internalBuilder()
                .syncFrom(syncFrom)
                .toZoneId(toZoneId);
    }

    @Override
    public String toString() {
        // Copies syncFrom to an array so its elements print, and shows a missing set as 'null' in
        // quotes.
        return "SyncRuleModel{id=" + id + ", createTime=" + createTime + ", syncFrom="
                + (syncFrom == null ? "'null'" : Arrays.toString(syncFrom.toArray())) + ", toZoneId=" + toZoneId + '}';
    }
}

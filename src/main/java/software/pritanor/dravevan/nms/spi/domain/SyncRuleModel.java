/*
 * Holds a sync rule: an id, a creation time, a set of source names in syncFrom and a target zone
 * id. The constructor is package-private, so outside callers build instances through a builder.
 * The two builder(...) factories pre-fill toZoneId, and optionally syncFrom, after a Lombok null
 * check; internalBuilder() starts empty. build() copies the builder's current fields into a new
 * model, so one builder can produce several models, but the syncFrom set is passed along by
 * reference rather than copied.
 */
package software.pritanor.dravevan.nms.spi.domain;

import java.util.Arrays;
import java.util.Set;

import lombok.NonNull;

public class SyncRuleModel {

    private final Long id;
    private final Long createTime;
    private final Set<String> syncFrom;
    private final Long toZoneId;

    public static SyncRuleModelBuilder builder(@NonNull Long toZoneId) {
        return internalBuilder()
                .toZoneId(toZoneId);
    }

    public static SyncRuleModelBuilder builder(@NonNull Long toZoneId, @NonNull Set<String> syncFrom) {
        return internalBuilder()
                .syncFrom(syncFrom)
                .toZoneId(toZoneId);
    }

    @Override
    public String toString() {
        // A null syncFrom prints as 'null' with quotes; otherwise the set prints in its iteration
        // order, e.g. a set holding a and b gives syncFrom=[a, b].
        return "SyncRuleModel{" +
                "id=" + id +
                ", createTime=" + createTime +
                ", syncFrom=" + (syncFrom == null ? "'null'" : Arrays.toString(syncFrom.toArray())) +
                ", toZoneId=" + toZoneId +
                '}';
    }

    SyncRuleModel(final Long id, final Long createTime, final Set<String> syncFrom, final Long toZoneId) {
        this.id = id;
        this.createTime = createTime;
        this.syncFrom = syncFrom;
        this.toZoneId = toZoneId;
    }

    /**
     * No null checks here, so a model built from this builder may have every field null.
     */
    public static SyncRuleModelBuilder internalBuilder() {
        return new SyncRuleModelBuilder();
    }


    public Long getId() {
        return this.id;
    }

    public Long getCreateTime() {
        return this.createTime;
    }

    public Set<String> getSyncFrom() {
        return this.syncFrom;
    }

    public Long getToZoneId() {
        return this.toZoneId;
    }

    public static class SyncRuleModelBuilder {
        private Long id;
        private Long createTime;
        private Set<String> syncFrom;
        private Long toZoneId;

        SyncRuleModelBuilder() {
        }

        public SyncRuleModelBuilder id(final Long id) {
            this.id = id;
            return this;
        }

        public SyncRuleModelBuilder createTime(final Long createTime) {
            this.createTime = createTime;
            return this;
        }

        public SyncRuleModelBuilder syncFrom(final Set<String> syncFrom) {
            this.syncFrom = syncFrom;
            return this;
        }

        public SyncRuleModelBuilder toZoneId(final Long toZoneId) {
            this.toZoneId = toZoneId;
            return this;
        }

        public SyncRuleModel build() {
            return new SyncRuleModel(this.id, this.createTime, this.syncFrom, this.toZoneId);
        }

        @Override
        public String toString() {
            return "SyncRuleModel.SyncRuleModelBuilder(id=" + this.id + ", createTime=" + this.createTime + ", syncFrom=" + this.syncFrom + ", toZoneId=" + this.toZoneId + ")";
        }
    }
}

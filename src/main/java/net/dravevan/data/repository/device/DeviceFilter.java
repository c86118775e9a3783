package net.dravevan.data.repository.device;

import java.util.Objects;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import net.dravevan.data.repository.GetFilter;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.data.schema.zone.ZoneEntity;

import org.springframework.data.domain.Pageable;

/**
 * Holds DataFilter object for fetching device objects.
 * <p>
 * Restricts the "view over devices" to devices using only well-defined properties.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@ToString
public class DeviceFilter implements GetFilter {

    @Getter
    @Setter
    @Builder.Default
    private AccessRestriction accessRestriction = AccessRestriction.noRestriction();

    @Getter
    @Setter
    @Builder.Default
    private Reduce reduce = Reduce.empty();

    @Getter
    @Setter
    @Builder.Default
    private Exclude exclude = Exclude.empty();

    @Getter
    @Setter
    @Builder.Default
    private DeviceEntityDescriptor entityDescriptor = DeviceEntityDescriptor.builder().build();

    @Setter
    private String search;

    @Setter
    private Pageable pageable;

    @Override
    public Optional<Pageable> getPageable() {
        return Optional.ofNullable(pageable);
    }

    @Override
    public Optional<String> getSearch() {
        return Optional.ofNullable(search);
    }

    @ToString
    public static class AccessRestriction {

        /**
         * A null account means no restriction.
         */
        public boolean hasRestriction() {
            return Objects.nonNull(this.account);
        }

        public static AccessRestriction noRestriction() {
            return builder().build();
        }

        @Getter
        @Setter
        private SystemAccountEntity account;

        @Builder
        AccessRestriction(SystemAccountEntity account) {
            this.account = account;
        }
    }

    @Builder
    @ToString
    public static class Reduce {
        public static Reduce empty() {
            return Reduce.builder().build();
        }

        @Getter
        @Setter
        @Builder.Default
        private DeviceReduction deviceReduction = DeviceReduction.empty();

        @Getter
        @Setter
        @Builder.Default
        private ZoneReduction zoneReduction = ZoneReduction.empty();

        @Getter
        @Setter
        @Builder.Default
        private TagReduction tagReduction = TagReduction.empty();

        Reduce(DeviceReduction deviceReduction, ZoneReduction zoneReduction, TagReduction tagReduction) {
            this.deviceReduction = deviceReduction;
            this.zoneReduction = zoneReduction;
            this.tagReduction = tagReduction;
        }
    }

    @Builder
    @ToString
    public static class Exclude {
        public static Exclude empty() {
            return Exclude.builder().build();
        }

        @Getter
        @Setter
        @Builder.Default
        private TagExclusion tagExclusion = TagExclusion.empty();

        Exclude(TagExclusion tagExclusion) {
            this.tagExclusion = tagExclusion;
        }
    }

    @Builder
    @ToString
    public static class DeviceReduction {
        public static DeviceReduction empty() {
            return DeviceReduction.builder().build();
        }

        @Getter
        @Setter
        private DeviceEntity device;
    }

    @Builder
    @ToString
    public static class ZoneReduction {
        public static ZoneReduction empty() {
            return ZoneReduction.builder().build();
        }

        @Getter
        @Setter
        private ZoneEntity zone;
    }

    /**
     * Devices carrying the tag; appliedDirectly leaves out those tagged only through their zone.
     */
    @Builder
    @ToString
    public static class TagReduction {
        public static TagReduction empty() {
            return TagReduction.builder().build();
        }

        @Getter
        @Setter
        private TagEntity tag;

        @Getter
        @Setter
        private boolean appliedDirectly;
    }

    /**
     * Devices without the tag; notAppliedDirectly keeps those tagged only through their zone.
     */
    @Builder
    @ToString
    public static class TagExclusion {
        public static TagExclusion empty() {
            return TagExclusion.builder().build();
        }

        @Getter
        @Setter
        private TagEntity tag;

        @Getter
        @Setter
        private boolean notAppliedDirectly;
    }
}

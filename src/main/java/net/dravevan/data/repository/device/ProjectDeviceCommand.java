package net.dravevan.data.repository.device;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

import net.dravevan.data.repository.tag.Exclusion;
import net.dravevan.data.repository.tag.Reduction;

import org.springframework.data.domain.Pageable;

/**
 * Immutable device projection query. Every nested filter defaults to an empty instance, so a
 * caller sets only what it needs.
 */
@Getter
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@Builder
public final class ProjectDeviceCommand {

    @Builder.Default
    AccessRestriction accessRestriction = AccessRestriction.noRestriction();
    @Builder.Default
    Reduce reduce = Reduce.empty();
    @Builder.Default
    Exclude exclude = Exclude.empty();
    @Builder.Default
    DeviceVariablesReduction deviceVariablesReduction = DeviceVariablesReduction.empty();
    /**
     * Search and pageable have no default. Their getters turn null into an empty Optional.
     */
    String search;
    Pageable pageable;
    @Builder.Default
    DeviceProjectionDescriptor projectionDescriptor = DeviceProjectionDescriptor.builder().build();

    public Optional<Pageable> getPageable() {
        return Optional.ofNullable(pageable);
    }

    public Optional<String> getSearch() {
        return Optional.ofNullable(search);
    }

    @Getter
    @ToString
    @FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
    @Builder
    public static class AccessRestriction {

        Long accountId;

        /**
         * A null accountId means no access restriction applies.
         */
        public boolean hasRestriction() {
            return Objects.nonNull(accountId);
        }

        public static AccessRestriction noRestriction() {
            return builder().build();
        }
    }

    @Getter
    @ToString
    @FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
    @Builder
    public static class Reduce {
        @Builder.Default
        Reduction deviceReduction = Reduction.empty();
        @Builder.Default
        Reduction zoneReduction = Reduction.empty();
        @Builder.Default
        TagReduction tagReduction = TagReduction.empty();
        @Builder.Default
        PushPresetReduction pushPresetReduction = PushPresetReduction.empty();

        public static Reduce empty() {
            return builder().build();
        }
    }

    @Getter
    @ToString
    @FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
    @Builder
    public static class Exclude {
        @Builder.Default
        TagExclusion tagExclusion = TagExclusion.empty();
        @Builder.Default
        Exclusion pushPresetExclusion = Exclusion.empty();

        public static Exclude empty() {
            return builder().build();
        }
    }

    /**
     * Devices carrying the tag; appliedDirectly leaves out those tagged only through their zone.
     */
    @Getter
    @ToString
    @FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
    @Builder
    public static class TagReduction {
        Long tagId;
        boolean appliedDirectly;

        public boolean hasReduction() {
            return Objects.nonNull(tagId);
        }

        public static TagReduction empty() {
            return builder().build();
        }
    }

    /**
     * Devices without the tag; notAppliedDirectly keeps those tagged only through their zone.
     */
    @Getter
    @ToString
    @FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
    @Builder
    public static class TagExclusion {
        Long tagId;
        boolean notAppliedDirectly;

        public boolean hasExclusion() {
            return Objects.nonNull(tagId);
        }

        public static TagExclusion empty() {
            return builder().build();
        }
    }

    /**
     * Devices of the push preset; includeDevicesWithSameTags adds those reached through its tags.
     */
    @Getter
    @ToString
    @FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
    @Builder
    public static class PushPresetReduction {
        Long id;
        boolean includeDevicesWithSameTags;

        public boolean hasReduction() {
            return Objects.nonNull(id);
        }

        public static PushPresetReduction empty() {
            return builder().build();
        }
    }

    /**
     * The variable keys whose values the projection counts for each device.
     */
    @Getter
    @ToString
    @FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
    @Builder
    public static class DeviceVariablesReduction {
        @Builder.Default
        Collection<String> deviceVariableKeys = Collections.emptyList();

        public static DeviceVariablesReduction empty() {
            return builder().build();
        }
    }
}

/*
 * Immutable query parameters for fetching project tags, built with a Lombok builder: an optional
 * account restriction, a Reduce section and an Exclude section of sub-filters, optional search
 * text, optional paging and a projection descriptor. Sections left unset on the builder fall back
 * to empty or no-restriction defaults, so callers only set what they filter on. search and
 * pageable reach callers as Optionals instead of nulls.
 */
package net.dravevan.data.repository.tag;

import java.util.Objects;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;


import org.springframework.data.domain.Pageable;

@Getter
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@Builder
public final class ProjectTagCommand {

    /*
        Tags have a 'Reduce' and 'Exclude' section, each with its own sub-filters.
     */

    @Builder.Default
    AccessRestriction accessRestriction = AccessRestriction.noRestriction();
    @Builder.Default
    Reduce reduce = Reduce.empty();
    @Builder.Default
    Exclude exclude = Exclude.empty();
    String search;
    Pageable pageable;
    @Builder.Default
    TagProjectionDescriptor projectionDescriptor = TagProjectionDescriptor.theDefault();


    /**
     * Replaces the Lombok getter, so a null pageable (no paging requested) reaches callers as
     * Optional.empty().
     */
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
         * The account id is the only signal of a restriction; noRestriction() leaves it null, so
         * this returns false for that instance.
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
        /**
         * Zone and push preset reductions share the generic Reduction type; only the device filter
         * has its own type, which adds the appliedDirectly flag.
         */
        @Builder.Default
        DeviceReduction deviceReduction = DeviceReduction.empty();
        @Builder.Default
        Reduction zoneReduction = Reduction.empty();
        @Builder.Default
        Reduction pushPresetReduction = Reduction.empty();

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
        DeviceExclusion deviceExclusion = DeviceExclusion.empty();
        @Builder.Default
        Exclusion accountExclusion = Exclusion.empty();
        @Builder.Default
        Exclusion zoneExclusion = Exclusion.empty();
        @Builder.Default
        Exclusion pushPresetExclusion = Exclusion.empty();

        public static Exclude empty() {
            return builder().build();
        }
    }

    @Getter
    @ToString
    @FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
    @Builder
    public static class DeviceReduction {

        /**
         * empty() leaves both fields at Java defaults: a null id and a false flag.
         */
        Long deviceId;
        boolean appliedDirectly;

        public static DeviceReduction empty() {
            return builder().build();
        }
    }

    @Getter
    @ToString
    @FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
    @Builder
    public static class DeviceExclusion {

        Long deviceId;
        /**
         * The default false matches what a plain boolean would get anyway, so empty() gives a null
         * id and a false flag, as DeviceReduction does.
         */
        @Builder.Default
        boolean notAppliedDirectly = false;

        public static DeviceExclusion empty() {
            return builder().build();
        }
    }
}

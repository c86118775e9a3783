/*
 * Describes which tags a repository query should return: an optional account restriction,
 * reductions to a device or zone, exclusions by device, account or zone, an entity descriptor, a
 * free-text search and paging. Each part is a nested holder whose empty() or noRestriction()
 * factory builds it with null targets. The builder defaults the four parts to those holders, so
 * TagFilter.builder().build() yields a filter with no null part. Search and pageable are nullable
 * fields exposed through the Optional getters that GetFilter requires.
 */
package net.dravevan.data.repository.tag;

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
import net.dravevan.data.schema.zone.ZoneEntity;

import org.springframework.data.domain.Pageable;

/**
 * Holds DataFilter object for fetching tag objects.
 * <p>
 * Introduces a way to restrict/filter the "view over tags" to tags using only well-defined properties.
 *
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@ToString
public class TagFilter implements GetFilter {

    /**
     * Defaults to an instance with no account, so hasRestriction() is false unless an account is
     * set later.
     */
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
    private TagEntityDescriptor entityDescriptor = TagEntityDescriptor.theDefault();

    /**
     * Has no builder default; getSearch() wraps a null value in an empty Optional.
     */
    @Setter
    private String search;

    /**
     * An unpaged filter carries null here, and getPageable() then returns an empty Optional.
     */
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
         * The restriction is in force only while an account is held; setting the account back to
         * null lifts it.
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

    /**
     * The class has its own constructor, so the Lombok builder calls it with the fields in
     * declaration order, and the constructor parameters must keep that order.
     */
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

        /**
         * Plain assignment with no checks; the defaults come only from the builder, so a direct
         * call with nulls leaves null parts.
         */
        Reduce(DeviceReduction deviceReduction, ZoneReduction zoneReduction) {
            this.deviceReduction = deviceReduction;
            this.zoneReduction = zoneReduction;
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
        private DeviceExclusion deviceExclusion = DeviceExclusion.empty();

        @Getter
        @Setter
        @Builder.Default
        private AccountExclusion accountExclusion = AccountExclusion.empty();

        @Getter
        @Setter
        @Builder.Default
        private ZoneExclusion zoneExclusion = ZoneExclusion.empty();

        /**
         * Parameter order (device, account, zone) matches the field order, which the class-level
         * builder relies on.
         */
        Exclude(DeviceExclusion deviceExclusion, AccountExclusion accountExclusion, ZoneExclusion zoneExclusion) {
            this.deviceExclusion = deviceExclusion;
            this.accountExclusion = accountExclusion;
            this.zoneExclusion = zoneExclusion;
        }
    }

    @ToString
    public static class DeviceReduction {

        /**
         * Builds a reduction with a null device and appliedDirectly false, the state the Reduce
         * builder defaults to.
         */
        public static DeviceReduction empty() {
            return builder().build();
        }

        @Getter
        @Setter
        private DeviceEntity device;

        /**
         * This field is a primitive, so a builder that never sets it passes false, the same as
         * empty().
         */
        @Getter
        @Setter
        private boolean appliedDirectly;

        /**
         * The builder sits on this constructor, so only its parameters become builder properties.
         */
        @Builder
        DeviceReduction(DeviceEntity device, boolean appliedDirectly) {
            this.device = device;
            this.appliedDirectly = appliedDirectly;
        }
    }

    @Builder
    @ToString
    public static class DeviceExclusion {

        public static DeviceExclusion empty() {
            return DeviceExclusion.builder().build();
        }

        @Getter
        @Setter
        private DeviceEntity device;

        /**
         * The builder supplies false when it is not set, while a direct constructor call takes
         * whatever value is passed.
         */
        @Getter
        @Setter
        @Builder.Default
        private boolean notAppliedDirectly = false;

        /**
         * The order (device, notAppliedDirectly) must match the fields, because the class-level
         * builder calls this constructor positionally.
         */
        DeviceExclusion(DeviceEntity device, boolean notAppliedDirectly) {
            this.device = device;
            this.notAppliedDirectly = notAppliedDirectly;
        }
    }

    @ToString
    public static class AccountExclusion {
        /**
         * Builds an exclusion with a null account, the value the Exclude builder uses by default.
         */
        public static AccountExclusion empty() {
            return AccountExclusion.builder().build();
        }

        @Getter
        @Setter
        private SystemAccountEntity account;

        @Builder
        AccountExclusion(SystemAccountEntity account) {
            this.account = account;
        }
    }

    public static class ZoneExclusion {
        public static ZoneExclusion empty() {
            return ZoneExclusion.builder().build();
        }

        @Getter
        @Setter
        private ZoneEntity zone;

        @Builder
        ZoneExclusion(ZoneEntity zone) {
            this.zone = zone;
        }
    }

    @ToString
    public static class ZoneReduction {

        /**
         * Builds a reduction with a null zone, the state the Reduce builder defaults to.
         */
        public static ZoneReduction empty() {
            return ZoneReduction.builder().build();
        }

        @Getter
        @Setter
        private ZoneEntity zone;

        @Builder
        ZoneReduction(ZoneEntity zone) {
            this.zone = zone;
        }
    }

}

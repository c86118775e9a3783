/*
 * Holds the criteria a zone query runs with: optional search text and paging, flags asking for tag
 * and device counts, zones to leave out, and an access restriction tied to an account. Instances
 * come from the Lombok builder or defaultFilter. The setters can change every field except the
 * restriction after the filter is built.
 */
package net.dravevan.service.zone.dto;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;

import net.dravevan.data.repository.GetFilter;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.zone.ZoneEntity;

import org.springframework.data.domain.Pageable;

@Builder
public class ZoneFilter implements GetFilter {

    /**
     * Builder.Default keeps this non-null when the builder is given no restriction; the default
     * holds no account, so hasRestriction returns false.
     */
    @Getter
    @Builder.Default
    private final AccessRestriction accessRestriction = AccessRestriction.builder().build();
    private String search;
    private Pageable pageable;
    @Getter
    private boolean includeTagsCount;
    @Getter
    private boolean includeDevicesCount;
    /**
     * With Singular the builder offers excludeZone for one entity and excludeZones for many, and
     * build yields an unmodifiable collection that is empty when nothing was added.
     */
    @Getter
    @Singular
    private Collection<ZoneEntity> excludeZones;

    /**
     * Wraps the nullable field, so an unset page request comes back as Optional.empty rather than
     * null; getSearch does the same for the search text.
     */
    public Optional<Pageable> getPageable() {
        return Optional.ofNullable(pageable);
    }

    public Optional<String> getSearch() {
        return Optional.ofNullable(search);
    }

    /**
     * Gives no search, no paging, both count flags false, no excluded zones and an unrestricted
     * access restriction.
     */
    public static ZoneFilter defaultFilter() {
        return ZoneFilter.builder()
                .build();
    }

    @Override
    public String toString() {
        // Prints zone names instead of whole entities: excluding zones named A and B gives
        // excludeZones=[A, B], and an empty collection prints 'none' in quotes.
        return "ZoneFilter{" +
                "search='" + search + '\'' +
                ", pageable=" + pageable +
                ", includeTagsCount=" + includeTagsCount +
                ", includeDevicesCount=" + includeDevicesCount +
                ", excludeZones=" + (excludeZones.isEmpty()
                        ? "'none'"
                        : Arrays.toString(excludeZones.stream().map(ZoneEntity::getName).toArray())) +
                '}';
    }

    public static class AccessRestriction {

        public boolean hasRestriction() {
            // True only when an account was supplied to the restriction's builder.
            return Objects.nonNull(this.account);
        }

        @Getter
        private final SystemAccountEntity account;

        @Builder
        AccessRestriction(SystemAccountEntity account) {
            this.account = account;
        }
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public void setPageable(Pageable pageable) {
        this.pageable = pageable;
    }

    public void setIncludeTagsCount(boolean includeTagsCount) {
        this.includeTagsCount = includeTagsCount;
    }

    public void setIncludeDevicesCount(boolean includeDevicesCount) {
        this.includeDevicesCount = includeDevicesCount;
    }

    public void setExcludeZones(Collection<ZoneEntity> excludeZones) {
        this.excludeZones = excludeZones;
    }
}

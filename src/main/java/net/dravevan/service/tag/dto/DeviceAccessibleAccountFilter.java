/*
 * Holds the criteria for a lookup of accounts tied to one device: a device id, plus an optional
 * search text and optional paging, handed to repository code through the GetFilter contract. Other
 * packages create instances through the nested builder, because the all-args constructor is
 * package-private. The setters can change fields after building. A null search or pageable is
 * returned as an empty Optional rather than null.
 */
package net.dravevan.service.tag.dto;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

import net.dravevan.data.repository.GetFilter;

import org.springframework.data.domain.Pageable;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class DeviceAccessibleAccountFilter implements GetFilter {

    /**
     * The device id is a primitive long, so a builder that never calls deviceId(...) produces 0
     * here, not null.
     */
    private long deviceId;
    private String search;
    private Pageable pageable;

    public Optional<String> getSearch() {
        return Optional.ofNullable(search);
    }

    public Optional<Pageable> getPageable() {
        return Optional.ofNullable(pageable);
    }

    public static DeviceAccessibleAccountFilterBuilder builder() {
        return new DeviceAccessibleAccountFilterBuilder();
    }

    public void setDeviceId(final long deviceId) {
        this.deviceId = deviceId;
    }

    public void setSearch(final String search) {
        this.search = search;
    }

    public void setPageable(final Pageable pageable) {
        this.pageable = pageable;
    }

    public long getDeviceId() {
        return this.deviceId;
    }

    public static class DeviceAccessibleAccountFilterBuilder {
        private long deviceId;
        private String search;
        private Pageable pageable;

        DeviceAccessibleAccountFilterBuilder() {
        }

        public DeviceAccessibleAccountFilterBuilder deviceId(final long deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public DeviceAccessibleAccountFilterBuilder search(final String search) {
            this.search = search;
            return this;
        }

        public DeviceAccessibleAccountFilterBuilder pageable(final Pageable pageable) {
            this.pageable = pageable;
            return this;
        }

        public DeviceAccessibleAccountFilter build() {
            // Arguments go in the constructor's field order: id, search, pageable. Each call makes
            // a new instance, so one builder can be reused.
            return new DeviceAccessibleAccountFilter(this.deviceId, this.search, this.pageable);
        }

        public String toString() {
            return "DeviceAccessibleAccountFilter.DeviceAccessibleAccountFilterBuilder(deviceId=" + this.deviceId + ", search=" + this.search + ", pageable=" + this.pageable + ")";
        }
    }
}

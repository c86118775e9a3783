package net.dravevan._new.application.tag.domain;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * These are read-only counts compared by value. With no setters, they change only through the
 * all-args constructor or same-package code. The no-arg constructor leaves every count at zero.
 */
@Getter
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
public class TagUsageStatisticsModel {
    int taggedDevicesDirectlyCount; // count of devices having this tag directly associated
    int taggedDevicesByZoneCount; // count of devices having the tag indirectly by being associated by zone
    int pushPresetsCount; // count of push presets having this tag set

    @Override
    public String toString() {
        return "TagUsageStatisticsModel{" +
                ", taggedDevicesDirectlyCount=" + taggedDevicesDirectlyCount +
                ", taggedDevicesByZoneCount=" + taggedDevicesByZoneCount +
                ", pushPresetsCount=" + pushPresetsCount +
                '}';
    }
}

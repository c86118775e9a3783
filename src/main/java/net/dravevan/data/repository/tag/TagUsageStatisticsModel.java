/*
 * Holds three usage counts for a tag: devices tagged directly, devices tagged through a zone, and
 * push presets. Lombok generates the getters, both constructors, and value equality over all three
 * fields.
 */
package net.dravevan.data.repository.tag;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
public class TagUsageStatisticsModel {

    int taggedDevicesDirectlyCount;
    int taggedDevicesByZoneCount;
    int pushPresetsCount;

    @Override
    public String toString() {
        return "TagUsageStatisticsModel{, taggedDevicesDirectlyCount=" + taggedDevicesDirectlyCount
                + ", taggedDevicesByZoneCount=" + taggedDevicesByZoneCount + ", pushPresetsCount=" + pushPresetsCount
                + '}';
    }
}

/*
 * Mutable carrier for one tag's web-facing data: its id, name, backup stripping policy and three
 * counts. It is filled either through the all-arguments constructor or through the no-argument
 * constructor plus the per-field setters, and getters are generated for every field.
 */
package net.dravevan._new.application.tag.adapter.web.vaadin.dto;

import lombok.Getter;
import lombok.Setter;

import net.dravevan.data.schema.backup.BackupStrippingPolicy;

/**
 * Tag DTO
 *
 */

@Getter
public class TagDto {

    @Setter
    Long id;
    @Setter
    String name;
    @Setter
    BackupStrippingPolicy backupStrippingPolicy;
    @Setter
    int taggedDevicesDirectlyCount;
    @Setter
    int taggedDevicesByZoneCount;
    @Setter
    int pushPresetsCount;

    public TagDto(Long id, String name, BackupStrippingPolicy backupStrippingPolicy, int taggedDevicesDirectlyCount, int taggedDevicesByZoneCount, int pushPresetsCount) {
        this.id = id;
        this.name = name;
        this.backupStrippingPolicy = backupStrippingPolicy;
        this.taggedDevicesDirectlyCount = taggedDevicesDirectlyCount;
        this.taggedDevicesByZoneCount = taggedDevicesByZoneCount;
        this.pushPresetsCount = pushPresetsCount;
    }

    /**
     * Leaves id, name and policy null and every count at 0 until the setters are called.
     */
    public TagDto() {
    }

    // the id is intentionally left out
    @Override
    public String toString() {
        // A null name prints as name='null', because string concatenation turns null into that
        // text.
        return "TagDto{" +
                "name='" + name + '\'' +
                ", backupStrippingPolicy=" + backupStrippingPolicy +
                ", taggedDevicesDirectlyCount=" + taggedDevicesDirectlyCount +
                ", taggedDevicesByZoneCount=" + taggedDevicesByZoneCount +
                ", pushPresetsCount=" + pushPresetsCount +
                '}';
    }
}

/*
 * Tallies the outcome of a bulk device update. The total is fixed at construction, and each
 * outcome counter starts at zero and is raised by its increment method or set directly.
 */
package net.dravevan.service.device.dto;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

/**
 * Generates a constructor taking only totalDevicesCount, the sole final field.
 */
@RequiredArgsConstructor
@Getter
public class DevicesUpdateResult {

    private final int totalDevicesCount;
    @Setter
    private int updatedDevicesCount;
    /**
     * Has a setter but no increment method, unlike the other counters.
     */
    @Setter
    private int updateNotRequiredCount;
    @Setter
    private int notFoundDevicesCount;
    @Setter
    private int zoneNotFoundDevicesCount;
    @Setter
    private int alreadyExistInZoneDevicesCount;

    /**
     * Compares against the updated counter alone, so devices counted as not requiring an update
     * still make this false: total 5, updated 3, not required 2 gives false.
     */
    public boolean haveAllDevicesUpdated() {
        return totalDevicesCount == updatedDevicesCount;
    }

    public void incrementUpdatedDevicesCount() {
        updatedDevicesCount++;
    }

    public void incrementNotFoundDevicesCount() {
        notFoundDevicesCount++;
    }
    public void incrementZoneNotFoundDevicesCount() {
        zoneNotFoundDevicesCount++;
    }
    public void incrementAlreadyExistInZoneDevicesCount() {
        alreadyExistInZoneDevicesCount++;
    }

    @Override
    public String toString() {
        return "DevicesUpdateResult{" +
                "totalDevicesCount=" + totalDevicesCount +
                ", updatedDevicesCount=" + updatedDevicesCount +
                ", updateNotRequiredCount=" + updateNotRequiredCount +
                ", notFoundDevicesCount=" + notFoundDevicesCount +
                ", zoneNotFoundDevicesCount=" + zoneNotFoundDevicesCount +
                ", alreadyExistInZoneDevicesCount=" + alreadyExistInZoneDevicesCount +
                '}';
    }

}

/*
 * Holds the counts of new target devices and removed devices for an output group.
 */
package net.dravevan.dto;

import lombok.Getter;

@Getter
public class OutputGroupDevicesAnalyse {

    private final Integer newTargetDevicesCount;
    private final Integer removedDevicesCount;

    public boolean hasRemovedDevices() {
        // Unboxes the Integer, so a null count throws a NullPointerException.
        return removedDevicesCount > 0;
    }

    public OutputGroupDevicesAnalyse(Integer newTargetDevicesCount, Integer removedDevicesCount) {
        this.newTargetDevicesCount = newTargetDevicesCount;
        this.removedDevicesCount = removedDevicesCount;
    }
}

/*
 * Request body listing device ids to act on, with validation and compact text output.
 */
package net.dravevan._new.infrastructure.rest.v2.data.api;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.ArrayUtils;
import org.hibernate.validator.constraints.NotEmpty;

/**
 * Contains list of device IDs.
 */
@Getter
@Setter
public class DeviceOpRequest {

    /**
     * Under validation, both a null array and a zero-length array are rejected.
     */
    @NotEmpty
    private Long[] deviceIds;

    /**
     * Returns null for a null array and "{}" for an empty one; otherwise ArrayUtils formats it, so
     * ids 1 and 2 give "{1,2}".
     */
    @Override
    public String toString() {
        if (deviceIds == null) {
            return null;
        }

        if (deviceIds.length == 0) {
            return "{}";
        }

        return ArrayUtils.toString(deviceIds);
    }

}

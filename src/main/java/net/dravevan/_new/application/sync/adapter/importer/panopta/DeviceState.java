/*
 * Maps the JSON strings "active" and "unmanaged" to device state constants.
 */
package net.dravevan._new.application.sync.adapter.importer.panopta;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum DeviceState {

    @JsonProperty("active")
    ACTIVE,

    @JsonProperty("unmanaged")
    UNMANAGED;

}

/*
 * JSON states "active" and "unmanaged"; only ACTIVE counts as active.
 */
package software.pritanor.dravevan.nms.impl.adapter.importer.panopta;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum DeviceState {
    @JsonProperty("active") ACTIVE,
    @JsonProperty("unmanaged") UNMANAGED
}

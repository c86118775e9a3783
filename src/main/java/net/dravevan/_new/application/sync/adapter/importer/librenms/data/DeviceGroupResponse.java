/*
 * Maps the JSON body of a LibreNMS device group request, adding a devices list to the shared
 * status, message and count fields. The importer reads only the device_id of each listed device
 * and then fetches full details separately by that ID.
 */
package net.dravevan._new.application.sync.adapter.importer.librenms.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceGroupResponse extends AbstractResponse {

    /**
     * Defaults to an empty set, so a body without a devices key yields no IDs instead of a null
     * stream source.
     */
    @JsonProperty("devices")
    private Set<SimpleDevice> devices = Collections.emptySet();

    @Override
    public String toString() {
        return "DeviceResponse{status='" + status + ", message='" + message + '\''
                + ", count=" + count + '\'' + ", devices=" + devices + '}';
    }

    /**
     * Equality covers only deviceId, so duplicate entries collapse inside the set.
     */
    @Getter
    @Setter
    @NoArgsConstructor
    @AllArgsConstructor
    @EqualsAndHashCode
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SimpleDevice {

        @JsonProperty("device_id")
        private long deviceId;

        @Override
        public String toString() {
            return "SimpleDevice{deviceId=" + deviceId + '}';
        }
    }
}

/*
 * Jackson binding for a device-group API response that carries only device IDs, on top of the
 * status, message and count fields inherited from Response. Unknown JSON fields are ignored at
 * both levels. When the reply has no "devices" key, the device set stays empty rather than null.
 */
package software.pritanor.dravevan.nms.impl.adapter.importer.librenms.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceGroupResponse extends Response {
    @JsonProperty("devices")
    private Set<SimpleDevice> devices = Collections.emptySet();

    @Override
    public String toString() {
        return "DeviceResponse{" +
                "status='" + status +
                ", message='" + message + '\'' +
                ", count=" + count + '\'' +
                ", devices=" + devices +
                '}';
    }

    public Set<SimpleDevice> getDevices() {
        return devices;
    }

    @JsonProperty("devices")
    public void setDevices(final Set<SimpleDevice> devices) {
        this.devices = devices;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SimpleDevice {

        /**
         * device_id is the only field read from each group member, and the rest of the member
         * object is ignored.
         */
        @JsonProperty("device_id")
        private long deviceId;

        @Override
        public String toString() {
            return "SimpleDevice{deviceId=" + deviceId + '}';
        }

        public long getDeviceId() {
            return deviceId;
        }

        @JsonProperty("device_id")
        public void setDeviceId(final long deviceId) {
            this.deviceId = deviceId;
        }

    }
}

/*
 * Jackson binding for a device-list API response, adding the parsed devices to the status, message
 * and count fields from Response. Each Device keeps a few JSON fields and ignores the rest. Device
 * identity in the set depends only on device_id, so repeated IDs collapse into one entry even when
 * their other fields differ.
 */
package software.pritanor.dravevan.nms.impl.adapter.importer.librenms.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceResponse extends Response {

    @JsonProperty("devices")
    private Set<Device> devices = Collections.emptySet();

    @Override
    public String toString() {
        return "DeviceResponse{" +
                "status='" + status +
                ", message='" + message + '\'' +
                ", count=" + count + '\'' +
                ", devices=" + devices +
                '}';
    }

    public Set<Device> getDevices() {
        return devices;
    }

    @JsonProperty("devices")
    public void setDevices(final Set<Device> devices) {
        this.devices = devices;
    }

    @Getter
    @Setter
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    @EqualsAndHashCode(onlyExplicitlyIncluded = true)
    public static class Device {

        @EqualsAndHashCode.Include
        @JsonProperty("device_id")
        private long uuid = -1;

        @JsonProperty("overwrite_ip")
        private String overwriteIp;

        @JsonProperty("hostname")
        private String hostname;

        @JsonProperty("ip")
        private String ip;

        /**
         * The JSON "purpose" field is stored under the name description.
         */
        @JsonProperty("purpose")
        private String description;

        /**
         * Kept as the raw integer flag from the API, with no conversion to boolean.
         */
        @JsonProperty("disabled")
        private int disabled;

        @Override
        public String toString() {
            return "LibreNmsDevice{" +
                    "uuid='" + uuid + '\'' +
                    ", overwriteIp='" + overwriteIp + '\'' +
                    ", hostname='" + hostname + '\'' +
                    ", ip='" + ip + '\'' +
                    ", description='" + description + '\'' +
                    ", disabled=" + disabled +
                    '}';
        }
    }
}

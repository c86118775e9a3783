/*
 * Maps the JSON body of a LibreNMS single-device request, adding a devices set to the shared
 * status fields. The importer expects exactly one entry, chooses its address from overwrite_ip,
 * hostname and ip, and reads description and managed state from purpose and disabled.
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
public class DeviceResponse extends AbstractResponse {

    /**
     * Defaults to an empty set, so a body without a devices key counts as zero devices and fails
     * the importer's single-device check.
     */
    @JsonProperty("devices")
    private Set<Device> devices = Collections.emptySet();

    @Override
    public String toString() {
        return "DeviceResponse{status='" + status + ", message='" + message + '\''
                + ", count=" + count + '\'' + ", devices=" + devices + '}';
    }

    /**
     * Equality uses only the ID, so two entries with the same device_id count as one in a set.
     */
    @Getter
    @Setter
    @AllArgsConstructor
    @NoArgsConstructor
    @EqualsAndHashCode(of = "uuid")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Device {

        /**
         * Left at -1 when the body has no device_id; the importer treats -1 as a missing device
         * and drops the response.
         */
        @JsonProperty("device_id")
        private long uuid = -1L;

        @JsonProperty("overwrite_ip")
        private String overwriteIp;

        @JsonProperty("hostname")
        private String hostname;

        @JsonProperty("ip")
        private String ip;

        /**
         * The LibreNMS purpose field becomes the device description.
         */
        @JsonProperty("purpose")
        private String description;

        /**
         * Zero means enabled; the importer marks only zero as managed.
         */
        @JsonProperty("disabled")
        private int disabled;

        @Override
        public String toString() {
            return "LibreNmsDevice{uuid='" + uuid + '\''
                    + ", overwriteIp='" + overwriteIp + '\''
                    + ", hostname='" + hostname + '\''
                    + ", ip='" + ip + '\''
                    + ", description='" + description + '\''
                    + ", disabled=" + disabled + '}';
        }
    }
}

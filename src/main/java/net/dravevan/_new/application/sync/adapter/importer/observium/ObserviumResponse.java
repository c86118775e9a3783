/*
 * Holds the parsed JSON body of the Observium devices endpoint: a status string, a device count
 * and a map of devices keyed by string. Unknown fields are skipped. The importer reads only the
 * devices map, treating a null map as no devices, and ignores status and count.
 */
package net.dravevan._new.application.sync.adapter.importer.observium;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.Setter;

@JsonIgnoreProperties(ignoreUnknown = true)
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ObserviumResponse {

    @JsonProperty("status")
    private String status;

    @JsonProperty("count")
    private int count;

    /**
     * Keys are whatever strings the server uses; only the values are consumed.
     */
    @JsonProperty("devices")
    private Map<String, ObserviumDevice> devices;

    public String getStatus() {
        return status;
    }

    public int getCount() {
        return count;
    }

    public Map<String, ObserviumDevice> getDevices(){
        return devices;
    }

    @Override
    public String toString() {
        return "ObserviumResponse{" +
                "status='" + status + '\'' +
                ", count=" + count +
                ", devices=" + devices +
                '}';
    }
}

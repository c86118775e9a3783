/*
 * Holds one device entry from an Observium device listing, built by Jackson through the annotated
 * constructor from the "device_id", "hostname" and "sysName" keys. Unknown keys are ignored, and a
 * missing hostname makes deserialization fail because it is marked required.
 */
package software.pritanor.dravevan.nms.impl.adapter.importer.observium;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
public class ObserviumDevice {

    /**
     * Primitive, so an entry without "device_id" gets 0 rather than null.
     */
    private int deviceId;
    private String hostname;
    /**
     * Optional in the JSON; stays null when absent and is passed on as the device name.
     */
    private String sysName;

    /**
     * @param deviceId device identification
     * @param hostname device hostname
     * @param sysName  device system name
     */
    @JsonCreator
    public ObserviumDevice(@JsonProperty("device_id") int deviceId,
                           @JsonProperty(value = "hostname", required = true) String hostname,
                           @JsonProperty("sysName") String sysName) {
        this.deviceId = deviceId;
        this.hostname = hostname;
        this.sysName = sysName;
    }

    /**
     * @return {@link String} with {@link ObserviumDevice} fields
     */
    @Override
    public String toString() {
        return "ObserviumDevice{" +
                "deviceId='" + deviceId + '\'' +
                "hostname='" + hostname + '\'' +
                ", sysName='" + sysName + '\'' +
                '}';
    }
}

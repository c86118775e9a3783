/*
 * Holds one device entry from an Observium devices response. Jackson builds it through the
 * annotated constructor, with hostname declared required and sysName optional, and skips any other
 * JSON field. The importer uses hostname as the device address and passes sysName into the
 * resulting NmsDevice.
 */
package net.dravevan._new.application.sync.adapter.importer.observium;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.NoArgsConstructor;
import lombok.Setter;

@JsonIgnoreProperties(ignoreUnknown = true)
@Setter
@NoArgsConstructor
public class ObserviumDevice {

    private String hostname;
    private String sysName;

    @JsonCreator
    public ObserviumDevice(@JsonProperty(value = "hostname", required = true) String hostname,
                           @JsonProperty("sysName") String sysName) {
        this.hostname = hostname;
        this.sysName = sysName;
    }

    public String getHostname() {
        return hostname;
    }

    public String getSysName() {
        return sysName;
    }

    @Override
    public String toString() {
        return "ObserviumDevice{" +
                "hostname='" + hostname + '\'' +
                ", sysName='" + sysName + '\'' +
                '}';
    }
}

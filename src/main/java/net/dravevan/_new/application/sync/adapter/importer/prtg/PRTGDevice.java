/*
 * One row of the PRTG device table as Jackson reads it: device name, host address and a
 * space-separated tags string. Deserialization goes through the annotated constructor, where host
 * is marked required, so Jackson rejects a row without it; no equals is defined, so instances
 * compare by identity.
 */
package net.dravevan._new.application.sync.adapter.importer.prtg;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * PRTG device model
 */
@Getter
@Setter
@NoArgsConstructor
public class PRTGDevice {
    private String device;
    private String host;
    private String tags;

    @JsonCreator
    public PRTGDevice(
            @JsonProperty("device") String device,
            @JsonProperty(value = "host", required = true) String host,
            @JsonProperty("tags") String tags) {
        this.device = device;
        this.host = host;
        this.tags = tags;
    }

    @Override
    public String toString() {
        return "PRTGDevice{" +
                "device='" + device + '\'' +
                ", host='" + host + '\'' +
                ", tags='" + tags + '\'' +
                '}';
    }
}

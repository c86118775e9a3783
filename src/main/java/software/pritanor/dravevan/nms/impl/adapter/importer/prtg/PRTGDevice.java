/*
 * Holds one row of a PRTG device table as read by Jackson, with the device name, its host address
 * and a space-separated tag string that PRTGImporter splits for tag matching.
 */
package software.pritanor.dravevan.nms.impl.adapter.importer.prtg;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Defines no equals or hashCode, so two rows with the same fields are still distinct objects
 * inside a Set.
 */
public class PRTGDevice {

    private String device; // name
    private String host;
    /**
     * Holds tags as one string; PRTGImporter splits it on single spaces, so "core edge" yields the
     * tags "core" and "edge".
     */
    private String tags;

    /**
     * Jackson builds devices through this constructor; host is marked required, so a row without a
     * host key makes deserialization of the whole response fail.
     */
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
        return "PRTGDevice{"
                + "device='"
                + device + '\''
                + ", host='"
                + host + '\''
                + ", tags='"
                + tags + '\''
                + '}';
    }

    public String getDevice() {
        return device;
    }

    public String getHost() {
        return host;
    }

    public String getTags() {
        return tags;
    }

    public void setDevice(final String device) {
        this.device = device;
    }

    public void setHost(final String host) {
        this.host = host;
    }

    public void setTags(final String tags) {
        this.tags = tags;
    }

    /**
     * Allows bean-style creation followed by the setters, outside the JSON path.
     */
    public PRTGDevice() {
    }

}

/*
 * Jackson target for the PRTG table reply. It holds the server version, the tree size and the
 * device rows, with Lombok supplying accessors and constructors.
 */
package software.pritanor.dravevan.nms.impl.adapter.importer.prtg;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.Objects;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@Setter
@Getter
@AllArgsConstructor
public class PRTGResponse {

    /**
     * Maps the hyphenated JSON key, which cannot be a Java field name, onto prtgVersion.
     */
    @JsonProperty("prtg-version")
    private String prtgVersion;

    @JsonProperty("treesize")
    private int treeSize;

    /**
     * Holds every parsed row, including rows with equal fields, because PRTGDevice keeps Object's
     * identity equality. Stays null when the reply has no devices key.
     */
    private Set<PRTGDevice> devices;

    @Override
    public String toString() {
        // Prints "null" for a missing device set and otherwise lists each device through its own
        // toString.
        return "PRTGResponse{"
                + "prtgVersion='"
                + prtgVersion + '\''
                + ", treeSize="
                + treeSize
                + ", devices="
                + (Objects.isNull(devices) ? "null" : Arrays.toString(devices.toArray())) + '}';
    }

}

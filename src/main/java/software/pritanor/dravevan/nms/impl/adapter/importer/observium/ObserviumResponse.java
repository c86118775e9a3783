/*
 * Top-level JSON body of an Observium device listing, bound by field annotations with unknown keys
 * ignored.
 */
package software.pritanor.dravevan.nms.impl.adapter.importer.observium;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ObserviumResponse {

    @JsonProperty("status")
    private String status;

    @JsonProperty("count")
    private int count;

    /**
     * Devices keyed by a string; the importer converts only the values. The map is null when the
     * key is absent.
     */
    @JsonProperty("devices")
    private Map<String, ObserviumDevice> devices;

    /**
     * @return {@link String} with {@link ObserviumResponse} fields
     */
    @Override
    public String toString() {
        return "ObserviumResponse{" +
                "status='" + status + '\'' +
                ", count=" + count +
                ", devices=" + devices +
                '}';
    }
}

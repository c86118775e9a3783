/*
 * Payload status values "success" and "error"; ERROR makes the import fail despite a 2xx status.
 */
package software.pritanor.dravevan.nms.impl.adapter.importer.panopta;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum Result {
    @JsonProperty("success") SUCCESS,
    @JsonProperty("error") ERROR
}

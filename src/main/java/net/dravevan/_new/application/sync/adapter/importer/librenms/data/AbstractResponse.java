package net.dravevan._new.application.sync.adapter.importer.librenms.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * These are the envelope fields shared by LibreNMS API replies. Unknown fields are ignored, so
 * extra API data does not break parsing.
 */
@Getter
@Setter
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class AbstractResponse {

    private static final String STATUS_OK = "ok";

    @JsonProperty("status")
    protected String status;

    @JsonProperty("message")
    protected String message;

    @JsonProperty("count")
    protected long count;

    /**
     * Status of the response is compared with value "ok".
     *
     * @return true if {@link #status} is "ok", false otherwise
     */
    @JsonIgnore
    public boolean isResponseOk() {
        // The match is exact and case-sensitive. A missing status is null and counts as not ok.
        return Objects.equals(this.status, STATUS_OK);
    }
}

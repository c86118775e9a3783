/*
 * Base Jackson binding for API replies, holding the status, message and count fields that
 * subclasses share and extend with their own payload. isResponseOk is the single check for
 * success, and it compares status exactly against "ok".
 */
package software.pritanor.dravevan.nms.impl.adapter.importer.librenms.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Response {

    /**
     * Compared case-sensitively, so "OK" or "Ok" does not count as success.
     */
    private static final String STATUS_OK = "ok";

    @JsonProperty("status")
    protected String status;
    @JsonProperty("message")
    protected String message;
    @JsonProperty("count")
    protected long count;

    @JsonIgnore
    public boolean isResponseOk() {
        return Objects.equals(status, STATUS_OK);
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public long getCount() {
        return count;
    }

    @JsonProperty("status")
    public void setStatus(final String status) {
        this.status = status;
    }

    @JsonProperty("message")
    public void setMessage(final String message) {
        this.message = message;
    }

    @JsonProperty("count")
    public void setCount(final long count) {
        this.count = count;
    }

}

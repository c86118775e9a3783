package net.dravevan._new.application.sync.adapter.importer.panopta;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Shares its name with net.dravevan.common.lang.Result, so the importer fully qualifies that one.
 */
public enum Result {

    @JsonProperty("success")
    SUCCESS,

    @JsonProperty("error")
    ERROR
}

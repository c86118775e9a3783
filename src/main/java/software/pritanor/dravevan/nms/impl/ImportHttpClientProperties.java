/*
 * Holds the three HTTP client timeouts that HttpClientFactory copies into the default request
 * config of each client it builds. Each value must be zero or more.
 */
package software.pritanor.dravevan.nms.impl;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.springframework.validation.annotation.Validated;

@Getter
@Setter
@Validated
@NoArgsConstructor
@AllArgsConstructor
public class ImportHttpClientProperties {

    /**
     * Used as the connect timeout in milliseconds. In Apache HttpClient a value of 0 means no
     * limit.
     */
    @Min(0)
    @NotNull
    private int connectionTimeout;

    @Min(0)
    @NotNull
    private int connectionRequestTimeout;

    @Min(0)
    @NotNull
    private int socketTimeout;

    @Override
    public String toString() {
        return "ImportHttpClientProperties{connectionTimeout=" + connectionTimeout + ", connectionRequestTimeout="
                + connectionRequestTimeout + ", socketTimeout=" + socketTimeout + '}';
    }
}

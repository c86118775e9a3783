/*
 * Mutable holder for the REST timeout settings that the client factory reads as milliseconds.
 */
package net.dravevan.business.licensing;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@Getter
@Setter
public class LicensingProperties {

    private int restReadTimeout;
    private int restWriteTimeout;
    private int restConnectTimeout;

    private int restCallTimeout;
}

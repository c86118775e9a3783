/*
 * Describes how to reach a device: connection type, port, credentials and an enable password.
 */
package net.dravevan._new.infrastructure.rest.v2.data;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;
import lombok.ToString;

@Getter
@ToString
@Builder
public class DeviceConnection {

    private String type;

    private Integer port;

    /**
     * The builder accepts credentials one at a time or as a collection.
     */
    @Singular
    private List<Credential> credentials;

    /**
     * Kept out of the generated toString so the value does not appear in text output.
     */
    @ToString.Exclude
    private String enablePassword;

}

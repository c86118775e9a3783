/*
 * Holds a builder-created authentication method and password for a CLI mode change, plus a mutable
 * id and high-security flag.
 */
package net.dravevan.service.device.dto.info;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import software.pritanor.core_api.shared.CliModeChangeAuthMethod;

@Builder
@Getter
@ToString(exclude = "password")
@EqualsAndHashCode
public class CliModeChangePassword {

    private Long id;
    private final CliModeChangeAuthMethod authMethod;
    /**
     * Left out of the generated toString, but still compared by the generated equals and hashCode.
     */
    private final String password;
    private boolean highSecurityMode;

}

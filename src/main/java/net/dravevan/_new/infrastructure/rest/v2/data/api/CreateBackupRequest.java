/*
 * Incoming request to store a backup of a given type, optionally for one device.
 */
package net.dravevan._new.infrastructure.rest.v2.data.api;

import javax.annotation.Nullable;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import software.pritanor.core_api.shared.BackupType;

@Getter
@Setter
@ToString
public class CreateBackupRequest {

    /**
     * May be left unset, since it is marked nullable.
     */
    @Nullable
    private Long deviceId;

    /**
     * Checked only when bean validation runs on the request.
     */
    @NotNull(message = "Backup must not be null")
    private String backup;

    @NotNull(message = "Type must not be null")
    private BackupType type;

}

/*
 * Result of deleting CLI mode change passwords, holding in final fields the sets of affected
 * device and password identifiers.
 */
package net.dravevan._new.application.cli_mode_change_password.adapter.persistence;

import java.util.Arrays;
import java.util.Set;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class DeleteCliModeChangePasswordResponse {

    private final Set<Long> affectedDevices;
    private final Set<Long> affectedCliModeChangePasswords;

    @Override
    public String toString() {
        // Each set is printed through toArray and Arrays.toString, so ids 1 and 2 appear as [1,
        // 2], in the set's iteration order.
        return "DeleteCliModeChangePasswordResponse{" +
                "affectedDevices=" + Arrays.toString(affectedDevices.toArray()) +
                ", affectedCliModeChangePasswords=" + Arrays.toString(affectedCliModeChangePasswords.toArray()) +
                '}';
    }
}

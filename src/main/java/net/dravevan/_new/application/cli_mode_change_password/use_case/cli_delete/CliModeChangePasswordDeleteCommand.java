/*
 * Immutable command naming the identities to delete and the principal acting; the builder requires
 * the identities list, while the principal may be null.
 */
package net.dravevan._new.application.cli_mode_change_password.use_case.cli_delete;

import java.util.Arrays;
import java.util.List;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan._new.application.Principal;
import net.dravevan.common.lang.Identity;

@Builder
@EqualsAndHashCode
public final class CliModeChangePasswordDeleteCommand {

    @Getter
    @NonNull
    private final List<Identity> identities;

    @Getter
    private final Principal principal;

    @Override
    public String toString() {
        // Arrays.toString over toArray prints each identity through its own toString; a null
        // principal prints as "null".
        return "CliModeChangePasswordDeleteCommand{" +
                "identities=" + Arrays.toString(identities.toArray()) +
                ", principal=" + principal +
                '}';
    }
}

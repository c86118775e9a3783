/*
 * Immutable request naming the record whose high security mode should be switched on. Lombok's
 * null check makes construction, and so build(), fail on a null identity. Equality uses only that
 * identity.
 */
package net.dravevan._new.application.cli_mode_change_password.use_case.cli_secured;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

import net.dravevan.common.lang.Identity;

@EqualsAndHashCode
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public final class CliModeChangePasswordEnableHighSecurityCommand {

    @NonNull
    private final Identity identity;

    @Override
    public String toString() {
        return "CliModeChangePasswordEnableSecurityCommand{identity=" + identity + '}';
    }

    @NonNull
    public Identity getIdentity() {
        return identity;
    }

}

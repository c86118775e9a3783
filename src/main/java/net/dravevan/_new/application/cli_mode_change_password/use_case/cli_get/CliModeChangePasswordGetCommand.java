/*
 * Immutable request naming the record to fetch by its Identity. Lombok's null check rejects a null
 * identity in the constructor, so build() without one throws NullPointerException. Equality
 * compares only that identity.
 */
package net.dravevan._new.application.cli_mode_change_password.use_case.cli_get;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

import net.dravevan.common.lang.Identity;

@EqualsAndHashCode
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public final class CliModeChangePasswordGetCommand  {

    @NonNull
    private final Identity identity;

    @Override
    public String toString() {
        return "CliModeChangePasswordGetCommand{identity=" + identity + '}';
    }

    @NonNull
    public Identity getIdentity() {
        return identity;
    }

}

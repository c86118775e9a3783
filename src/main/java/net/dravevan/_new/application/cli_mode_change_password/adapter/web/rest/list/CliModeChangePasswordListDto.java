/*
 * Response body for the list endpoint, pairing one page of CliModeChangePasswordDto items with its
 * Paginator.
 */
package net.dravevan._new.application.cli_mode_change_password.adapter.web.rest.list;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.cli_mode_change_password.adapter.web.rest.get.CliModeChangePasswordDto;
import net.dravevan._new.infrastructure.rest.v2.data.api.Paginator;

@NoArgsConstructor
@RequiredArgsConstructor
@Getter
public final class CliModeChangePasswordListDto {

    @NonNull
    private List<CliModeChangePasswordDto> cliPasswords;

    @NonNull
    private Paginator paginator;

    @Override
    public String toString() {
        // Prints only the item count, so three entries show as "3 item(s)", and a null list prints
        // as null.
        return "CliModeChangePasswordListDto{" +
                "cliPasswords=" + (cliPasswords == null ? null : cliPasswords.size() + " item(s)") +
                ", paginator=" + paginator +
                '}';
    }
}

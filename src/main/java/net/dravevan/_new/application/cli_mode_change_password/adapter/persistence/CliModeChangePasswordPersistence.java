/*
 * Persistence port for CLI mode change password models: save, update, delete by identities, lookup
 * by identity and filtered paged listing. Every method returns its outcome wrapped in a Result
 * rather than a bare value.
 */
package net.dravevan._new.application.cli_mode_change_password.adapter.persistence;

import java.util.List;

import lombok.NonNull;

import net.dravevan._new.application.Page;
import net.dravevan._new.application.cli_mode_change_password.domain.CliModeChangePasswordModel;
import net.dravevan._new.application.cli_mode_change_password.use_case.cli_list.CliModeChangePasswordListCommand;
import net.dravevan._new.application.Principal;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;

public interface CliModeChangePasswordPersistence {

    Result<CliModeChangePasswordModel> save(@NonNull final CliModeChangePasswordModel cliModeChangePasswordModel);

    Result<CliModeChangePasswordModel> update(@NonNull final CliModeChangePasswordModel cliModeChangePasswordModel);

    /**
     * Deletes every model named in the list and reports the outcome in a response object; unlike
     * the list, the acting user carries no non-null marker.
     */
    Result<DeleteCliModeChangePasswordResponse> delete(@NonNull final List<Identity> identities, final Principal currentUser);

    Result<CliModeChangePasswordModel> findByIdentity(@NonNull final Identity cliModeChangePasswordIdentity);

    /**
     * Takes the listing command from the use case layer and returns one page of matching models.
     */
    Result<Page<CliModeChangePasswordModel>> findCliModeChangePasswordsByFilter(@NonNull final CliModeChangePasswordListCommand cliModeChangePasswordListCommand);
}

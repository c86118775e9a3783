/*
 * Lists models by handing the whole list command to the persistence adapter as its filter, then
 * returning the paged Result unchanged. Debug logs record the incoming command and the outgoing
 * result.
 */
package net.dravevan._new.application.cli_mode_change_password.use_case.cli_list;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.application.Page;
import net.dravevan._new.application.cli_mode_change_password.adapter.persistence.CliModeChangePasswordPersistence;
import net.dravevan._new.application.cli_mode_change_password.domain.CliModeChangePasswordModel;
import net.dravevan.common.lang.Result;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class CliModeChangePasswordListUseCaseImpl implements CliModeChangePasswordListUseCase {

    private static final Logger log = LoggerFactory.getLogger(CliModeChangePasswordListUseCaseImpl.class);

    @NonNull
    private final CliModeChangePasswordPersistence persistence;

    @Override
    public Result<Page<CliModeChangePasswordModel>> list(@NonNull final CliModeChangePasswordListCommand command) {
        log.debug("[list] getting cli mode change passwords with command = '{}'", command);

        // The command object itself serves as the filter. Any paging or filter values it carries
        // are read by the persistence adapter, and nothing here checks them.
        Result<Page<CliModeChangePasswordModel>> result = persistence.findCliModeChangePasswordsByFilter(command);

        log.debug("[list] returning '{}'", result);
        return result;
    }

}

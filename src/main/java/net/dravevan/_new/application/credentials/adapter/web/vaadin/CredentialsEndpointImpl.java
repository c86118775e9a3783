/*
 * Adapts the four credential use cases to the endpoint contract by forwarding each command
 * unchanged to its use case and returning that use case's Result as is. Every method follows the
 * same order: log the request with command and user, delegate, then log success at info or the
 * error details at warn. The user argument is only written to the log and never reaches a use
 * case. Instances hold four immutable use-case references and no other state, and are created
 * through the generated builder.
 */
package net.dravevan._new.application.credentials.adapter.web.vaadin;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan._new.application.credentials.use_case.credentials_create.CredentialsCreateCommand;
import net.dravevan._new.application.credentials.use_case.credentials_create.CredentialsCreateUseCase;
import net.dravevan._new.application.credentials.use_case.credentials_delete.CredentialsDeleteCommand;
import net.dravevan._new.application.credentials.use_case.credentials_delete.CredentialsDeleteUseCase;
import net.dravevan._new.application.credentials.use_case.credentials_secured.CredentialsEnableHighSecurityCommand;
import net.dravevan._new.application.credentials.use_case.credentials_secured.CredentialsEnableHighSecurityModeUseCase;
import net.dravevan._new.application.credentials.use_case.credentials_update.CredentialsDescriptionUpdateCommand;
import net.dravevan._new.application.credentials.use_case.credentials_update.CredentialsDescriptionUpdateUseCase;
import net.dravevan.data.DravevanUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public class CredentialsEndpointImpl implements CredentialsEndpoint {

    private static final Logger log = LoggerFactory.getLogger(CredentialsEndpointImpl.class);

    @NonNull
    private final CredentialsCreateUseCase credentialsCreateUseCase;
    @NonNull
    private final CredentialsDeleteUseCase credentialsDeleteUseCase;
    @NonNull
    private final CredentialsDescriptionUpdateUseCase credentialsDescriptionUpdateUseCase;
    @NonNull
    private final CredentialsEnableHighSecurityModeUseCase credentialsEnableHighSecurityModeUseCase;


    @Override
    public Result<Identity> createCredentials(@NonNull final CredentialsCreateCommand command, @NonNull final DravevanUser dravevanUser) {
        log.info("Creating device credentials, command = '{}', user = '{}'", command, dravevanUser);
        // A failed creation comes back as an unsuccessful Result and is not turned into an
        // exception here, so the caller receives it unchanged.
        Result<Identity> identityResult = credentialsCreateUseCase.create(command);

        if (identityResult.isSuccess()) {
            log.info("Device credentials created");
        } else {
            // error() is read only in this branch, where the Result is known to be unsuccessful.
            log.warn("Device credentials were not created " + identityResult.error().getDetails());
        }

        return identityResult;
    }

    @Override
    public Result<?> deleteCredentials(@NonNull final CredentialsDeleteCommand command, @NonNull final DravevanUser dravevanUser) {
        log.info("Deleting device credentials, command = '{}', user = '{}'", command, dravevanUser);
        Result<?> result = credentialsDeleteUseCase.delete(command);

        if (result.isSuccess()) {
            log.info("Device credentials deleted");
        } else {
            log.warn("Device credentials were not deleted " + result.error().getDetails());
        }

        return result;
    }

    @Override
    public Result<?> updateCredentialsDescription(@NonNull final CredentialsDescriptionUpdateCommand command, @NonNull final DravevanUser dravevanUser) {
        log.info("Updating device credentials description, command = '{}', user = '{}'", command, dravevanUser);
        Result<?> result = credentialsDescriptionUpdateUseCase.updateDescription(command);

        if (result.isSuccess()) {
            log.info("Device credentials description updated");
        } else {
            log.warn("Device credentials description was not updated " + result.error().getDetails());
        }

        return result;
    }

    @Override
    public Result<?> updateCredentialsHighSecurityMode(@NonNull final CredentialsEnableHighSecurityCommand command, @NonNull final DravevanUser dravevanUser) {
        log.info("Enabling device credentials high security mode, command = '{}', user = '{}'", command, dravevanUser);
        Result<?> result = credentialsEnableHighSecurityModeUseCase.updateCredentialsHighSecurityMode(command);

        if (result.isSuccess()) {
            log.info("Device credentials high security mode enabled");
        } else {
            log.warn("Device credentials high security mode not enabled " + result.error().getDetails());
        }

        // The result is passed back untouched even on failure, so callers see the use case's
        // error, whose details were logged just above.
        return result;
    }


}

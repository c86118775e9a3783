/*
 * Declares the web-facing operations on device credentials: create, delete, change the description
 * and switch on high security mode. Each takes a use-case command plus the acting user and returns
 * a Result that carries success or failure.
 */
package net.dravevan._new.application.credentials.adapter.web.vaadin;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan._new.application.credentials.use_case.credentials_create.CredentialsCreateCommand;
import net.dravevan._new.application.credentials.use_case.credentials_delete.CredentialsDeleteCommand;
import net.dravevan._new.application.credentials.use_case.credentials_secured.CredentialsEnableHighSecurityCommand;
import net.dravevan._new.application.credentials.use_case.credentials_update.CredentialsDescriptionUpdateCommand;
import net.dravevan.data.DravevanUser;

public interface CredentialsEndpoint {

    /**
     * Only creation yields a typed value, the Identity of the new credentials; the other
     * operations return Result<?> and report only success or failure.
     */
    Result<Identity> createCredentials(@NonNull CredentialsCreateCommand command, @NonNull DravevanUser dravevanUser);

    Result<?> deleteCredentials(@NonNull CredentialsDeleteCommand command, @NonNull DravevanUser dravevanUser);

    Result<?> updateCredentialsDescription(@NonNull CredentialsDescriptionUpdateCommand command, @NonNull DravevanUser dravevanUser);

    Result<?> updateCredentialsHighSecurityMode(@NonNull CredentialsEnableHighSecurityCommand command, @NonNull DravevanUser dravevanUser);

}

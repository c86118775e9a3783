/*
 * Port for turning on high security mode for one credentials record, reporting the outcome as a
 * Result.
 */
package net.dravevan._new.application.credentials.use_case.credentials_secured;

import lombok.NonNull;

import net.dravevan.common.lang.Result;

public interface CredentialsEnableHighSecurityModeUseCase {

    Result<?> updateCredentialsHighSecurityMode(@NonNull CredentialsEnableHighSecurityCommand command);

}

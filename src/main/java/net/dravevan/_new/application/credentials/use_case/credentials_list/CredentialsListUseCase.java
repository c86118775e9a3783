/*
 * Port for listing credentials that match a command's filter, returning one Page of models inside
 * a Result.
 */
package net.dravevan._new.application.credentials.use_case.credentials_list;

import lombok.NonNull;

import net.dravevan._new.application.Page;
import net.dravevan._new.application.credentials.domain.CredentialsModel;
import net.dravevan.common.lang.Result;

public interface CredentialsListUseCase {

    Result<Page<CredentialsModel>> list(@NonNull CredentialsListCommand command);

}

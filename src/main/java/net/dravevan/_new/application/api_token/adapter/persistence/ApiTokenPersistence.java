/*
 * Declares the persistence port for API tokens: save, update, lookup and delete by Identity, plus
 * filtered paging and counting driven by an ApiTokenListCommand. Every operation reports its
 * outcome, success or failure, through a Result value.
 */
package net.dravevan._new.application.api_token.adapter.persistence;

import lombok.NonNull;

import net.dravevan._new.application.Page;
import net.dravevan._new.application.api_token.domain.ApiTokenModel;
import net.dravevan._new.application.api_token.use_case.api_token_list.ApiTokenListCommand;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;

public interface ApiTokenPersistence {
    Result<ApiTokenModel> save(@NonNull final ApiTokenModel apiTokenModel);

    /**
     * Implementations may return a failure Result when no token matches the identity, as
     * ApiTokenPersistenceImpl does with ENTITY_NOT_FOUND.
     */
    Result<ApiTokenModel> findByIdentity(@NonNull final Identity identity);

    Result<ApiTokenModel> update(@NonNull final ApiTokenModel apiTokenModel);

    Result<Identity> delete(@NonNull final Identity identity);

    Result<Page<ApiTokenModel>> findApiTokensByFilter(@NonNull final ApiTokenListCommand command);

    Result<Long> countApiTokensByFilter(@NonNull final ApiTokenListCommand command);
}

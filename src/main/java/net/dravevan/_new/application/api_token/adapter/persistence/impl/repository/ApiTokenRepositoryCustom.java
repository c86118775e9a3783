/*
 * Declares queries beyond the base repository: a single token by identity, and a filtered page of
 * tokens with its total count, both driven by one list command.
 */
package net.dravevan._new.application.api_token.adapter.persistence.impl.repository;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan._new.application.api_token.use_case.api_token_list.ApiTokenListCommand;
import net.dravevan.schema.ApiToken;

public interface ApiTokenRepositoryCustom {

    Optional<ApiToken> findByIdentity(@NonNull Identity identity);

    List<ApiToken> findApiTokensByCommand(@NonNull ApiTokenListCommand command);

    Integer countApiTokensByCommand(@NonNull ApiTokenListCommand command);

}

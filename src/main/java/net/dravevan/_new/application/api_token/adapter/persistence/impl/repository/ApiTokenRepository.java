/*
 * Repository for ApiToken entities: queries run in read-only transactions, the two deletes run in
 * writable ones, and the custom interface adds identity and command-based lookups.
 */
package net.dravevan._new.application.api_token.adapter.persistence.impl.repository;

import net.dravevan.business.database.repository.BaseRepository;
import net.dravevan.schema.ApiToken;

import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly = true)
public interface ApiTokenRepository extends BaseRepository<ApiToken>, ApiTokenRepositoryCustom {

    @Transactional
    void deleteAll(Iterable<ApiToken> apiTokens);

    @Transactional
    void delete(ApiToken apiToken);

    ApiToken findByToken(String token);

}

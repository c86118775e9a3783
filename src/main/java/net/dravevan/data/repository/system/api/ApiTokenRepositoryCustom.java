/*
 * Declares the hand-written token queries: a lookup by exact token string, a lookup by Identity,
 * and a filtered, paged search with a count that takes the same filters.
 */
package net.dravevan.data.repository.system.api;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.system.ApiTokenEntity;

import org.springframework.data.domain.Pageable;

public interface ApiTokenRepositoryCustom {

    Optional<ApiTokenEntity> findByToken(String token);

    Optional<ApiTokenEntity> findByIdentity(@NonNull Identity identity);

    List<ApiTokenEntity> findApiTokensByCommand(List<String> tokens, List<String> descriptions, Boolean isAccessToCredentialsAllowed, Pageable pageable);

    /**
     * Takes the same filter arguments as the search, so a caller can pair one page with its total.
     */
    Integer countApiTokensByCommand(List<String> tokens, List<String> descriptions, Boolean isAccessToCredentialsAllowed, Pageable pageable);
}

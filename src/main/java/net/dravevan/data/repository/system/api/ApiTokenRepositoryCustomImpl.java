/*
 * Passes each custom token query unchanged to another ApiTokenRepositoryCustom supplied at
 * construction, so results, exceptions and transactions all come from that delegate. The name
 * follows the Spring Data convention of fragment interface name plus Impl, which is how repository
 * fragment implementations are located.
 */
package net.dravevan.data.repository.system.api;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.system.ApiTokenEntity;

import org.springframework.data.domain.Pageable;

public class ApiTokenRepositoryCustomImpl implements ApiTokenRepositoryCustom {

    @NonNull
    private final ApiTokenRepositoryCustom delegate;

    /**
     * The parameter name matches the default implementation's bean name, which Spring can use to
     * pick one when several beans implement this interface.
     */
    public ApiTokenRepositoryCustomImpl(@NonNull ApiTokenRepositoryCustom apiTokenRepositoryDefaultImpl) {
        delegate = apiTokenRepositoryDefaultImpl;
    }

    @Override
    public Optional<ApiTokenEntity> findByToken(String token) {
        return delegate.findByToken(token);
    }

    @Override
    public Optional<ApiTokenEntity> findByIdentity(@NonNull Identity identity) {
        return delegate.findByIdentity(identity);
    }

    @Override
    public List<ApiTokenEntity> findApiTokensByCommand(List<String> tokens, List<String> descriptions, Boolean isAccessToCredentialsAllowed, Pageable pageable) {
        return delegate.findApiTokensByCommand(tokens, descriptions, isAccessToCredentialsAllowed, pageable);
    }

    @Override
    public Integer countApiTokensByCommand(List<String> tokens, List<String> descriptions, Boolean isAccessToCredentialsAllowed, Pageable pageable) {
        return delegate.countApiTokensByCommand(tokens, descriptions, isAccessToCredentialsAllowed, pageable);
    }
}

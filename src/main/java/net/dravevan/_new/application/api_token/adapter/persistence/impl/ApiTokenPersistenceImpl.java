/*
 * Implements the API token persistence port by converting between ApiTokenModel and ApiTokenEntity
 * with ModelMapper and delegating to an ApiTokenRepository fetched from the RepositoryProvider on
 * each call. Writes run in a transaction and reads in read-only ones, and every method carries the
 * database-exception-to-Result handler annotation. Lookups that find no token return a failure
 * Result with ENTITY_NOT_FOUND. The filtered listing fetches one page of models, then calls the
 * count method and combines both into a Page.
 */
package net.dravevan._new.application.api_token.adapter.persistence.impl;

import static net.dravevan.common.lang.Error.error;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.DatabaseExceptionToResultConversionHandler;
import net.dravevan._new.application.Page;
import net.dravevan._new.application.api_token.adapter.persistence.ApiTokenPersistence;
import net.dravevan._new.application.api_token.domain.ApiTokenModel;
import net.dravevan._new.application.api_token.use_case.api_token_list.ApiTokenListCommand;
import net.dravevan._new.infrastructure.rest.v2.data.api.Paginator;
import net.dravevan.common.lang.DataErrorCodes;
import net.dravevan.common.lang.DataMessages;
import net.dravevan.common.lang.Error;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.system.api.ApiTokenRepository;
import net.dravevan.data.schema.system.ApiTokenEntity;

import org.modelmapper.ModelMapper;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Builder
public class ApiTokenPersistenceImpl implements ApiTokenPersistence {

    /**
     * Queried on every call for the ApiTokenRepository; the repository itself is never kept in a
     * field.
     */
    @NonNull
    private final RepositoryProvider repoProvider;
    @NonNull
    private final ModelMapper mapper;

    @Override
    @Transactional
    @DatabaseExceptionToResultConversionHandler
    public Result<ApiTokenModel> save(@NonNull final ApiTokenModel apiTokenModel) {
        log.debug("[save] API token model = '{}'", apiTokenModel);

        // The model becomes an entity, is saved, and the entity the repository returns is mapped
        // back, so the caller gets the stored state rather than its own input object.
        ApiTokenEntity apiToken = mapper.map(apiTokenModel, ApiTokenEntity.class);

        apiToken = repoProvider.lookup(ApiTokenRepository.class).save(apiToken);

        ApiTokenModel savedApiTokenModel = mapper.map(apiToken, ApiTokenModel.class);

        log.debug("[save] returning = '{}'", savedApiTokenModel);
        return Result.success(savedApiTokenModel);
    }

    @Transactional
    @DatabaseExceptionToResultConversionHandler
    @Override
    public Result<ApiTokenModel> update(@NonNull ApiTokenModel apiTokenModel) {
        log.debug("[update] API token model = '{}'", apiTokenModel);

        // Same steps as save, differing only in the log tag; whether this inserts or changes a row
        // is left to the repository's save.
        ApiTokenEntity apiToken = mapper.map(apiTokenModel, ApiTokenEntity.class);

        apiToken = repoProvider.lookup(ApiTokenRepository.class).save(apiToken);

        ApiTokenModel savedApiTokenModel = mapper.map(apiToken, ApiTokenModel.class);

        log.debug("[update] returning = '{}'", savedApiTokenModel);
        return Result.success(savedApiTokenModel);
    }

    @Transactional
    @DatabaseExceptionToResultConversionHandler
    @Override
    public Result<Identity> delete(@NonNull final Identity identity) {
        log.debug("[delete] API token identity = '{}'", identity);

        Result<Identity> result;
        // Looked up once and reused for both the find and the delete.
        ApiTokenRepository apiTokenRepository = repoProvider.lookup(ApiTokenRepository.class);

        Optional<ApiTokenEntity> apiTokenToRemove = apiTokenRepository.findByIdentity(identity);

        // A missing token yields ENTITY_NOT_FOUND with the API_TOKEN_NOT_FOUND message, and
        // nothing is deleted.
        if (!apiTokenToRemove.isPresent()) {
            result = Result.failure(error(DataErrorCodes.ENTITY_NOT_FOUND, DataMessages.API_TOKEN_NOT_FOUND.toString()));
        } else {
            ApiTokenEntity apiToken = apiTokenToRemove.get();
            apiTokenRepository.delete(apiToken);

            // The returned Identity is rebuilt from the removed entity's id and uuid, not taken
            // from the argument.
            result = Result.success(Identity.of(apiToken.getId(), apiToken.getUuid()));
        }

        log.debug("[delete] returning = '{}'", result);

        return result;
    }

    @Transactional(readOnly = true)
    @DatabaseExceptionToResultConversionHandler
    @Override
    public Result<Page<ApiTokenModel>> findApiTokensByFilter(@NonNull final ApiTokenListCommand command) {
        log.debug("[findApiTokensByFilter] find API tokens command = '{}'", command);

        // Fetches only the rows selected by the tokens, descriptions and credentials-access flag
        // within the command's Pageable, mapping each entity to a model.
        final List<ApiTokenModel> apiTokenModels = repoProvider.lookup(ApiTokenRepository.class)
                .findApiTokensByCommand(
                        command.getTokens(),
                        command.getDescriptions(),
                        command.getIsAccessToCredentialsAllowed(),
                        command.getPageable()
                )
                .stream()
                .map(apiToken -> mapper.map(apiToken, ApiTokenModel.class))
                .collect(Collectors.toList());

        // The total comes from a separate count query; if it fails, the fetched models are
        // discarded and the count's error is returned. Otherwise the total and the Pageable's page
        // number and size go into the Paginator, e.g. a total of 45 with page 2 and size 20 gives
        // Paginator(45, 2, 20).
        return countApiTokensByFilter(command).fold(
                totalCount -> {
                    Result<Page<ApiTokenModel>> result =
                            Result.success(new Page<>(
                                    apiTokenModels,
                                    new Paginator(
                                            totalCount,
                                            command.getPageable().getPageNumber(),
                                            command.getPageable().getPageSize()
                                    )
                            ));

                    log.debug("[findApiTokensByFilter] returning '{}'", result);
                    return result;
                },
                failure -> Result.failure(failure.error())
        );
    }

    @Transactional(readOnly = true)
    @DatabaseExceptionToResultConversionHandler
    @Override
    public Result<Long> countApiTokensByFilter(@NonNull ApiTokenListCommand command) {
        log.debug("[countApiTokensByFilter] count API tokens command = '{}'", command);

        // Passes the same filter values and Pageable as the listing, so the total describes the
        // same filtered set the page is drawn from.
        long result = repoProvider.lookup(ApiTokenRepository.class)
                .countApiTokensByCommand(
                        command.getTokens(),
                        command.getDescriptions(),
                        command.getIsAccessToCredentialsAllowed(),
                        command.getPageable()
                ).intValue();

        log.debug("[countApiTokensByFilter] returning '{}'", result);
        return Result.success(result);
    }

    @Transactional(readOnly = true)
    @DatabaseExceptionToResultConversionHandler
    @Override
    public Result<ApiTokenModel> findByIdentity(@NonNull Identity identity) {
        log.debug("[findByIdentity] API token identity = '{}'", identity);

        // A present entity is mapped to an ApiTokenModel; an absent one produces a failure Result
        // instead of an empty or null model.
        Optional<ApiTokenEntity> apiToken = repoProvider.lookup(ApiTokenRepository.class).findByIdentity(identity);
        if (apiToken.isPresent()) {
            ApiTokenModel apiTokenModel = mapper.map(apiToken.get(), ApiTokenModel.class);
            log.debug("[findByIdentity] returning = '{}'", apiTokenModel);
            return Result.success(apiTokenModel);
        } else {
            // Same error code and message as a failed delete, so callers see one not-found failure
            // for both operations.
            Error error = error(DataErrorCodes.ENTITY_NOT_FOUND, DataMessages.API_TOKEN_NOT_FOUND.toString());
            log.debug("[findByIdentity] returning = '{}'", error);
            return Result.failure(error);
        }
    }
}

package net.dravevan.data.repository.credentials.cli_password;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;

import org.springframework.data.domain.Pageable;

/**
 * Provides custom queries to manage {@link CliModeChangePasswordEntity} object via
 * {@link CliModeChangePasswordRepository}.
 *
 */
public interface CliModeChangePasswordRepositoryCustom {

    long deleteAllByIdentityIn(@NonNull List<Identity> cliModeChangePasswordIdentities);

    /**
     * Returns Long values rather than entities. This signature promises no ordering or uniqueness
     * for them.
     */
    Collection<Long> findAllByIdentityIn(@NonNull List<Identity> identities);

    /**
     * Only the identity list is marked non-null. accountId has no such marker, so implementations
     * must accept null there. The Long values come back as a Set inside a Result, so duplicates
     * collapse.
     */
    Result<Set<Long>> processAffectedDevicesByCliModeChangePasswordsDeletion(
            @NonNull List<Identity> credentialIdentities, Long accountId);

    /**
     * Check if CLI MODE CHANGE PASSWORD with given {@code id} exists.
     *
     * @param id
     *         ID of the CLI MODE CHANGE PASSWORD to check
     * @return {@code true} if the entity exists, {@code false} if not
     */
    Boolean existsById(@NonNull Long id);

    /**
     * Count CLI MODE CHANGE PASSWORDs in database matching the filter.
     *
     * @param searchText
     *         Filter value
     * @return number of matched CLI MODE CHANGE PASSWORDs
     */
    long count(@NonNull String searchText);

    /**
     * Find {@link CliModeChangePasswordEntity} with given {@code id}.
     *
     * @param id
     *         ID of the {@link CliModeChangePasswordEntity} to find
     * @return found entity or {@code null}
     */
    CliModeChangePasswordEntity findById(@NonNull Long id);

    /**
     * Find {@link CliModeChangePasswordEntity} with given {@code identity}.
     *
     * @param identity
     *         {@link Identity} identity of entity to find
     * @return {@link Optional} containing found {@link CliModeChangePasswordEntity}
     */
    Optional<CliModeChangePasswordEntity> findByIdentity(@NonNull Identity identity);

    /**
     * Get all {@link CliModeChangePasswordEntity} in database with credential binding counts.
     *
     * @return {@link Set} containing found {@link CliModeChangePasswordEntity}
     */
    Set<CliModeChangePasswordEntity> findAllWithBoundCounts();

    /**
     * Get all {@link CliModeChangePasswordEntity} found in database.
     *
     * <p>If there are no entities, an empty Set is returned.
     *
     * @return All stored {@link CliModeChangePasswordEntity} entries.
     */
    Set<CliModeChangePasswordEntity> findAll();

    /**
     * List all CLI MODE CHANGE PASSWORD entities in range by pageable.
     *
     * @param pageable
     *         Pageable object with paging information.
     * @return List containing elements in range.
     */
    List<CliModeChangePasswordEntity> pageCliModeChangePasswords(@NonNull Pageable pageable);

    /**
     * List all CLI MODE CHANGE PASSWORD entities matching the filter in range by pageable information.
     *
     * @param searchText
     *         Filter value
     * @param pageable
     *         Pageable object with paging information.
     * @return List containing elements in range.
     */
    List<CliModeChangePasswordEntity> pageCliModeChangePasswords(@NonNull String searchText, @NonNull Pageable pageable);
}

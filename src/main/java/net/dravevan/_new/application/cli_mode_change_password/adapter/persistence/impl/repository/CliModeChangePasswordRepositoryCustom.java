package net.dravevan._new.application.cli_mode_change_password.adapter.persistence.impl.repository;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.schema.CliModeChangePassword;

import org.springframework.data.domain.Pageable;

/**
 * Custom database operations on {@link CliModeChangePassword}.
 */
public interface CliModeChangePasswordRepositoryCustom {

    /**
     * Retrieves {@link CliModeChangePassword} by provided identity
     *
     * @param identity the identity of requested CLI mode password (credential set)
     *
     * @return found CLI mode password (credential set)
     *
     * @throws NullPointerException when {@code identity} is null
     */
    Optional<CliModeChangePassword> findByIdentity(@NonNull Identity identity);

    /**
     * Retrieves a set of CLI mode change password ids which have been queried by provided Identity.
     * If the Identity looks for ID its result should always be existing within returned Set.
     *
     * @param identities the requested CLI mode change password identities
     *
     * @return found CLI mode change password IDs
     */
    Set<Long> findByIdentities(Set<Identity> identities);

    /**
     * Retrieve CLI mode change password (credential set) by provided ID.
     *
     * @param id the ID of CLI mode change password requested
     *
     * @return the found CLI mode change password (credential set)
     *
     * @throws NullPointerException when {@code id} is null
     */
    CliModeChangePassword findById(@NonNull Long id);

    /**
     * Retrieve all CLI mode change passwords (credential sets) along with usage values.
     *
     * @return a set of CLI mode change passwords with usage counts
     */
    Set<CliModeChangePassword> findAllWithBoundCounts();

    /**
     * Retrieve all CLI mode change passwords (credential sets) along <b>without</b> usage values.
     *
     * @return a set of CLI mode change passwords without usage counts
     */
    Set<CliModeChangePassword> findAll();

    /**
     * Processes device connections (device) using provided credential sets.
     * If there are device connections (device) which are not accessible for account, operation is prohibited.
     * For devices which are accessible, device connections using given CLI mode change passwords are removed.
     * Bound devices are set so that nothing is pre-selected as the value.
     *
     * @param credentialIds credential set ids to remove from device connections and devices, in case there are no inaccessible device connections (device)
     * @param accountId     account requesting the deletion
     *
     * @return set of accessible devices, from which CLI mode change passwords have been removed , otherwise an error message
     */
    Result<Set<Long>> processAffectedDevicesByCliModeChangePasswordsDeletion(Set<Long> credentialIds, Long accountId);

    /**
     * Provides ability to delete multiple Credential sets on supplied {@code entities}.
     *
     * @param cliModeChangePasswordIds set of list of ids to delete from the repository
     * @return cli mode change password ids of successful deletion
     */
    Set<Long> deleteAllByIdentity(Set<Long> cliModeChangePasswordIds);

    /**
     * Pages all CLI mode change passwords with usage counts. Sorting by the count aliases is
     * supported as well as by entity properties.
     */
    List<CliModeChangePassword> pageCliModeChangePasswords(@NonNull Pageable pageable);

    /**
     * The text goes into SQL LIKE unchanged, with no wildcards added. The description is
     * upper-cased before matching, so letters only match when the text is upper case. The four
     * usage counts are matched against the same pattern, so "3" matches a count of exactly 3 and
     * "%3%" also matches 13.
     */
    List<CliModeChangePassword> pageCliModeChangePasswords(@NonNull String text, @NonNull Pageable pageable);

    /**
     * Counts rows for the same filter as the text search page. The count is truncated from long to
     * int.
     */
    int countCliModeChangePasswords(@NonNull String text);

}

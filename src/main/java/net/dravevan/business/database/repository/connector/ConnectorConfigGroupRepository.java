/*
 * Declares Spring Data JPA queries over connector config groups: lookups by tag, name and id,
 * existence checks, and account-scoped counts and pages with an optional search text. All methods
 * run in read-only transactions through the type-level annotation. Each count method applies the
 * same account filter as the pageAll overload with the matching search arguments, so the two see
 * the same rows.
 */
package net.dravevan.business.database.repository.connector;

import java.util.Optional;

import lombok.NonNull;

import net.dravevan.business.database.repository.BaseRepository;
import net.dravevan.schema.ConnectorConfigGroup;
import net.dravevan.schema.SystemAccount;
import net.dravevan.schema.Tag;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(readOnly = true)
public interface ConnectorConfigGroupRepository extends BaseRepository<ConnectorConfigGroup> {
    ConnectorConfigGroup findByTag(Tag tag);

    Optional<ConnectorConfigGroup> findByName(String name);

    /**
     * The default group is the one named exactly 'dravevan'. Gives null if there is no such row, and
     * fails if the name is not unique.
     */
    @Query("SELECT g FROM ConnectorConfigGroup g WHERE g.name = 'dravevan'")
    ConnectorConfigGroup findDefaultConnectorGroup();

    Optional<ConnectorConfigGroup> findById(Long id);

    boolean existsByName(String name);

    /**
     * Follows the property path tag.name, so this is true when any group's tag carries exactly
     * this name.
     */
    boolean existsByTag_Name(String name);

    /**
     * The inner JOIN on c.tag leaves out groups without a tag. An account with no tag links sees
     * every tagged group; otherwise a group counts only when the account's links to the group's
     * tag come to exactly 1.
     */
    @Query("SELECT count(c) FROM ConnectorConfigGroup c " +
            "JOIN c.tag t " +
            "WHERE ((SELECT COUNT(tt) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag tt WHERE a = :account) = 0 OR (SELECT COUNT(tt) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag tt WHERE a = :account AND tt = t) = 1)")
    long count(@Param("account") SystemAccount account);

    /**
     * searchText is compared as given against the upper-cased name, description and tag name, so
     * it must already be upper case and carry its own wildcards: '%EDGE%' matches a group
     * described as 'edge routers', while 'edge' matches nothing.
     */
    @Query("SELECT count(c) FROM ConnectorConfigGroup c " +
            "JOIN c.tag t " +
            "WHERE ((SELECT COUNT(tt) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag tt WHERE a = :account) = 0 " +
            "OR (SELECT COUNT(tt) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag tt " +
            "WHERE a = :account AND tt = t) = 1) " +
            "AND (UPPER(c.name) LIKE :searchText " +
            "OR UPPER(c.description) LIKE :searchText " +
            "OR UPPER(t.name) LIKE :searchText)")
    long count(@Param("searchText") String searchText, @Param("account") SystemAccount account);

    @Query("SELECT c FROM ConnectorConfigGroup c " +
            "JOIN c.tag t " +
            "WHERE ((SELECT COUNT(tt) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag tt WHERE a = :account) = 0 OR (SELECT COUNT(tt) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag tt WHERE a = :account AND tt = t) = 1)")
    Page<ConnectorConfigGroup> pageAll(@NonNull Pageable pageable, @Param("account") SystemAccount account);

    @Query("SELECT c FROM ConnectorConfigGroup c " +
            "JOIN c.tag t " +
            "WHERE ((SELECT COUNT(tt) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag tt WHERE a = :account) = 0 " +
            "OR (SELECT COUNT(tt) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag tt " +
            "WHERE a = :account AND tt = t) = 1) " +
            "AND (UPPER(c.name) LIKE :searchText " +
            "OR UPPER(c.description) LIKE :searchText " +
            "OR UPPER(t.name) LIKE :searchText)")
    Page<ConnectorConfigGroup> pageAll(@Param("searchText") String searchText, @NonNull Pageable pageable, @Param("account") SystemAccount account);

    void deleteAll(Iterable<ConnectorConfigGroup> connectorConfigGroups);

    void delete(ConnectorConfigGroup connectorConfigGroup);
}

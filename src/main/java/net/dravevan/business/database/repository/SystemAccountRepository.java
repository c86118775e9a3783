/*
 * Finds system accounts by username, group or tag and pages them; reads run read-only by default,
 * while deleting a batch of accounts opens a writable transaction.
 */
package net.dravevan.business.database.repository;

import java.util.Collection;
import java.util.List;

import net.dravevan.schema.Group;
import net.dravevan.schema.SystemAccount;
import net.dravevan.schema.Tag;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.EntityGraph;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(readOnly = true)
public interface SystemAccountRepository extends BaseRepository<SystemAccount>, SystemAccountRepositoryCustom {

    Collection<SystemAccount> findAll();

    long count();

    /**
     * Loads the account's group in the same query, so reading it needs no separate lazy select.
     */
    @EntityGraph(attributePaths = "group")
    SystemAccount findByUsername(String account);

    SystemAccount findByUsernameAndGroup(String account, Group group);

    @Transactional
    void deleteAll(Iterable<? extends SystemAccount> accounts);

    @Query("SELECT s FROM SystemAccount s")
    List<SystemAccount> pageSystemAccounts(Pageable request);

    /**
     * Walks the SystemAccountToTag link rows to the tag, so an account is returned once per
     * matching link row.
     */
    @Query("SELECT a FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE t = :tag")
    Collection<SystemAccount> findAllByTagsIsIn(@Param("tag") Tag tag);

    @EntityGraph(attributePaths = "tags")
    SystemAccount findById(Long id);
}

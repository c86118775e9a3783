/*
 * Pages, counts and deletes the links between system accounts and tags, optionally searching by
 * username or tag name; deletes run in writable transactions over a read-only default.
 */
package net.dravevan.business.database.repository;

import java.util.List;

import net.dravevan.schema.SystemAccount;
import net.dravevan.schema.SystemAccountToTag;
import net.dravevan.schema.Tag;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly = true)
public interface SystemAccountToTagRepository extends BaseRepository<SystemAccountToTag> {

    /**
     * Both fields are uppercased, so searchText must be an uppercase LIKE pattern such as %ADMIN%;
     * a link matches when either the account's username or the tag's name fits.
     */
    @Query("SELECT sat FROM SystemAccountToTag sat JOIN sat.account a JOIN sat.tag t WHERE UPPER(a.username) LIKE :searchText OR UPPER(t.name) LIKE :searchText")
    Page<SystemAccountToTag> findAll(@Param("searchText") String searchText, Pageable request);

    Page<SystemAccountToTag> findAll(Pageable pageRequest);

    List<SystemAccountToTag> findSystemAccountToTagsByAccount(SystemAccount account);

    @Query("SELECT COUNT(sat) FROM SystemAccountToTag sat JOIN sat.account a JOIN sat.tag t WHERE UPPER(a.username) LIKE :searchText OR UPPER(t.name) LIKE :searchText")
    int count(@Param("searchText") String searchText);

    int count();

    /**
     * A derived delete: matching links are loaded and removed one at a time.
     */
    @Transactional
    void deleteAllByTag(Tag tag);

    @Transactional
    void deleteAllByAccount(SystemAccount account);

    @Transactional
    void deleteAll(Iterable<SystemAccountToTag> systemAccountToTags);
}

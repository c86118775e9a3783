/*
 * Spring Data JPA repository for Tag entities. It mixes derived finders, such as lookups by id,
 * name, uuid and zone, with JPQL queries for counts, name listings and account-to-device access
 * checks. It also inherits the custom methods of TagRepositoryCustom. Every method runs in a
 * transaction because of the interface-level @Transactional; findByUuidIsIn narrows that to
 * read-only.
 */
package net.dravevan._new.application.tag.adapter.persistence.impl.repository;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.business.database.repository.BaseRepository;
import net.dravevan.schema.Device;
import net.dravevan.schema.SystemAccount;
import net.dravevan.schema.Tag;
import net.dravevan.schema.Zone;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface TagRepository extends BaseRepository<Tag>, TagRepositoryCustom {

    Collection<Tag> findAllByIdIn(Iterable<Long> ids);

    Optional<Tag> findById(Long id);

    /**
     * The left join fetch loads the tag's account links in the same query, and being a left join
     * it still returns a tag that has no accounts.
     */
    @Query("select t from Tag t left join fetch t.accounts a where t.id = :id")
    Tag getById(@Param("id") Long id);

    @Transactional
    void delete(Tag tag);

    @Transactional
    void saveAll(Iterable<Tag> tags);

    Tag findByName(String name);

    long count();

    int countByZonesIn(@NonNull Collection<Zone> zones);

    /**
     * A null searchText disables filtering. Otherwise the query adds no wildcards or case folding
     * to the argument, so callers must pass an upper-case pattern such as "%OFFICE%" to match
     * "Main office".
     */
    @Query("SELECT COUNT(t) FROM Tag t WHERE (:searchText IS NULL OR (UPPER(t.name) LIKE :searchText))")
    long count(@Param("searchText") String searchText);

    @Query("SELECT t.name FROM Tag t ORDER BY t.name ASC")
    Set<String> findAllTagNames();

    /**
     * Counts the given devices reachable from the account through any tag. DISTINCT makes a device
     * sharing two tags with the account count once, not twice.
     */
    @Query("SELECT COUNT(DISTINCT d) FROM Device d JOIN d.tags t JOIN t.accounts sat JOIN sat.account a ON a = :account WHERE d IN :devices")
    int countDevicesAccountHasAccessTo(@Param("account") SystemAccount account, @Param("devices") Collection<Device> devices);

    /**
     * True when at least one SystemAccountToTag link exists for the account, with no check on
     * which tag it is.
     */
    @Query("SELECT CASE WHEN (COUNT(a) > 0) THEN TRUE ELSE FALSE END FROM SystemAccountToTag sat JOIN sat.account a ON a = :account ")
    boolean isAccountTagged(@Param("account") SystemAccount account);

    @Query("SELECT COUNT(t) FROM Tag t JOIN t.devices d ON d = :device")
    int countTags(@Param("device") Device device);

    /**
     * Uses the same searchText convention as count(String): null means no filter, otherwise a
     * caller-built upper-case LIKE pattern.
     */
    @Query("SELECT COUNT(t) FROM Tag t JOIN t.devices d ON d = :device WHERE (:searchText IS NULL OR (UPPER(t.name) LIKE :searchText))")
    int countTags(@Param("device") Device device, @Param("searchText") String searchText);

    Iterable<Tag> findAllByOrderByNameAsc();

    /**
     * Returns every tag that has no account link whose username equals the argument, including
     * tags with no account links at all.
     */
    @Query("SELECT t FROM Tag t WHERE t NOT IN (SELECT tt FROM Tag tt JOIN tt.accounts sat JOIN sat.account a ON a.username = :username)")
    Collection<Tag> findAllNotBoundTagsForUsername(@Param("username") String username);

    Set<Tag> findAll();

    @Transactional(readOnly = true)
    Set<Tag> findByUuidIsIn(Set<String> uuids);

}

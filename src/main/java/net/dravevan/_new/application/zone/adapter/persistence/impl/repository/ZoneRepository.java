/*
 * Declares the Spring Data JPA repository for `Zone` entities. Finder names and `@Query`
 * annotations become queries, and the extended `ZoneRepositoryCustom` adds the hand-written
 * Querydsl queries. Collection results are narrowed to `Set`, so duplicates in a result collapse
 * by `Zone` equality.
 */
package net.dravevan._new.application.zone.adapter.persistence.impl.repository;

import java.util.Optional;
import java.util.Set;

import net.dravevan.business.database.repository.BaseRepository;
import net.dravevan.data.schema.zone.ProxyType;
import net.dravevan.schema.Zone;

import org.springframework.data.jpa.repository.EntityGraph;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface ZoneRepository extends BaseRepository<Zone>, ZoneRepositoryCustom {

    Set<Zone> findAll();

    Set<Zone> saveAll(Iterable<Zone> entities);

    @Transactional
    void deleteAll(Iterable<Zone> entities);

    @Transactional
    void delete(Zone entity);

    Optional<Zone> findByUuid(String uuid);

    /**
     * Takes the whole set in one IN query; an unknown uuid is skipped rather than failing the
     * call.
     */
    Set<Zone> findByUuidIsIn(Set<String> uuids);

    Optional<Zone> findById(Long id);

    /**
     * The LOAD graph fetches `tags` in the same query, so they can be read after the transaction
     * closes, while other attributes keep their mapped fetch type.
     */
    @EntityGraph(attributePaths = {"tags"}, type = EntityGraph.EntityGraphType.LOAD)
    Optional<Zone> findOneById(Long id);

    @Query("SELECT z FROM Zone z WHERE z.isDefault=true")
    Zone findDefaultZone();

    @Transactional
    void deleteZoneByUuid(String uuid);

    long count();

    Set<Zone> findAllByProxyType(ProxyType t);

    /**
     * The underscore tells Spring Data to walk the `remoteCoreData.coreId` property path.
     */
    Zone findByRemoteCoreData_CoreId(String coreId);
}

/*
 * Persists groups, with lookups for the earliest created group and by id, plus counting and
 * deletion by id, all in read-write transactions.
 */
package net.dravevan.business.database.repository;

import java.util.Optional;

import net.dravevan.schema.Group;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface GroupRepository extends BaseRepository<Group> {

    Group findFirstByOrderByCreateTimeAsc();

    long count();

    Optional<Group> findById(Long id);

    void deleteById(Long id);

}

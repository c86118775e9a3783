/*
 * Reads remote core data in read-only transactions by default; deletion by id is redeclared to
 * open a writable transaction instead.
 */
package net.dravevan.business.database.repository;

import net.dravevan.schema.RemoteCoreData;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(readOnly = true)
public interface RemoteCoreDataRepository extends BaseRepository<RemoteCoreData> {

    @Transactional
    @Override
    void deleteById(Long aLong);
}

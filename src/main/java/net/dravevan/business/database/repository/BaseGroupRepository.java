/*
 * Shared repository contract, which Spring does not create as a bean, for entities tied to a
 * group. It adds lookups of one or many entities by group, a batch save that returns a set and a
 * delete by id, all run in transactions.
 */
package net.dravevan.business.database.repository;

import java.util.Set;

import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.schema.Group;

import org.springframework.data.repository.NoRepositoryBean;
import org.springframework.transaction.annotation.Transactional;

@NoRepositoryBean
@Transactional
public interface BaseGroupRepository<T extends AbstractEntity> extends BaseRepository<T> {
    T findByGroup(Group group);

    Set<T> findAllByGroup(Group group);

    <S extends T> Set<S> saveAll(Iterable<S> entities);

    @Deprecated
    void deleteById(Long id);
}

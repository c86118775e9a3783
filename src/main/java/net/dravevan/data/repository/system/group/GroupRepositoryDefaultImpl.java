/*
 * Implements the group operations with Querydsl JPA queries on the static groupEntity path: a
 * transactional bulk delete and two read-only single-row reads.
 */
package net.dravevan.data.repository.system.group;

import static net.dravevan.data.schema.system.QGroupEntity.groupEntity;

import java.util.Optional;

import net.dravevan.data.schema.system.GroupEntity;

import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class GroupRepositoryDefaultImpl extends QuerydslRepositorySupport implements GroupRepositoryCustom {

    public GroupRepositoryDefaultImpl() {
        super(GroupEntity.class);
    }

    @Transactional
    @Override
    public void deleteById(Long groupId) {
        // A bulk JPQL delete: it runs no entity lifecycle callbacks or JPA cascades, and an id
        // with no row simply deletes nothing.
        delete(groupEntity)
                .where(groupEntity.id.eq(groupId))
                .execute();
    }

    @Transactional(readOnly = true)
    @Override
    public GroupEntity findFirstByOrderByCreateTimeAsc() {
        // fetchFirst limits the result to one row, so this returns the group with the earliest
        // createTime, or null when there are no groups.
        return from(groupEntity)
                .orderBy(groupEntity.createTime.asc())
                .fetchFirst();
    }

    @Transactional(readOnly = true)
    @Override
    public Optional<GroupEntity> findById(Long groupId) {
        return Optional.ofNullable(from(groupEntity)
                .where(groupEntity.id.eq(groupId))
                .fetchFirst()
        );
    }
}

/*
 * Declares hand-implemented group operations: delete by id, the earliest-created group, and lookup
 * by id.
 */
package net.dravevan.data.repository.system.group;

import java.util.Optional;

import net.dravevan.data.schema.system.GroupEntity;

public interface GroupRepositoryCustom {

    void deleteById(Long id);

    GroupEntity findFirstByOrderByCreateTimeAsc();

    Optional<GroupEntity> findById(Long id);
}

/*
 * Combines BaseRepository's operations for GroupEntity with the GroupRepositoryCustom methods in
 * one repository interface.
 */
package net.dravevan.data.repository.system.group;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.system.GroupEntity;

import org.springframework.stereotype.Repository;

@Repository
public interface GroupRepository extends BaseRepository<GroupEntity>, GroupRepositoryCustom {
}

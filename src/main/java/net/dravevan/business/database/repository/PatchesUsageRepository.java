/*
 * Stores applied-patch records; finds the record for a group and deletes one, all in read-write
 * transactions.
 */
package net.dravevan.business.database.repository;

import net.dravevan.schema.Group;
import net.dravevan.data.schema.system.PatchesApplied;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface PatchesUsageRepository extends BaseRepository<PatchesApplied> {

    PatchesApplied findByGroup(Group group);

    void delete(PatchesApplied patches);

}

/*
 * Finds one PatchesApplied row whose group equals the given entity, using the from helper
 * inherited from QuerydslRepositorySupport.
 */
package net.dravevan.data.repository.system.update.patches_usage;

import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.system.PatchesApplied;
import net.dravevan.data.schema.system.QPatchesApplied;

import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class PatchesUsageRepositoryDefaultImpl extends QuerydslRepositorySupport implements PatchesUsageRepositoryCustom {

    public PatchesUsageRepositoryDefaultImpl() {
        super(PatchesApplied.class);
    }

    @Override
    @Transactional(readOnly = true)
    public PatchesApplied findByGroup(GroupEntity groupEntity) {
        // fetchFirst limits the result to one row and returns null when none matches. There is no
        // orderBy, so when several rows share a group the database decides which one comes back.
        return from(QPatchesApplied.patchesApplied)
                .where(QPatchesApplied.patchesApplied.group.eq(groupEntity))
                .fetchFirst();
    }
}

/*
 * Runs each DataPatch in the order the collection gives, all against the group with the earliest
 * creation time. The first patch that throws stops the rest, and its error is wrapped in
 * PatchingException with INTERNAL_INITIALIZATION. Each patch checks its own flags, so patches
 * already applied do nothing on later runs.
 */
package net.dravevan.system.bootstrap.boot.patch;

import java.util.Collection;

import lombok.RequiredArgsConstructor;

import net.dravevan.unsorted.ErrorCode;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.schema.system.GroupEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public class DataPatcher {

    private static final Logger log = LoggerFactory.getLogger(DataPatcher.class);

    private final GroupRepository groupRepo;
    private final Collection<DataPatch> dataPatches;

    public void patch() throws PatchingException {
        // The same oldest group is passed to every patch.
        GroupEntity group = groupRepo.findFirstByOrderByCreateTimeAsc();

        for (DataPatch patch : dataPatches) {
            try {
                patch.patch(group);
            } catch (Exception ex) {
                log.error("Failed to apply one-time patch", ex);
                throw new PatchingException("Failed to apply one-time patch", ex, ErrorCode.INTERNAL_INITIALIZATION);
            }
        }
    }
}

/*
 * Declares hand-written push output group queries: a find-or-create for one preset, checksum, hash
 * and push error, and a list by preset id. It also has fetch and count methods driven by commands,
 * each with an in-memory filtering variant.
 */
package net.dravevan.business.database.repository;

import java.util.List;

import lombok.NonNull;

import net.dravevan._new.application.push.use_case.preset_get_output_group.OutputGroupCountCommand;
import net.dravevan._new.application.push.use_case.preset_get_output_group.OutputGroupGetCommand;
import net.dravevan.data.repository.job.push.output_group.PushOutputGroupProjection;
import net.dravevan.schema.PushOutputGroup;
import net.dravevan.schema.PushPreset;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core_api.operation.push.PushError;

public interface PushOutputGroupRepositoryCustom {

    /**
     * REQUIRES_NEW suspends the caller's transaction and runs this in its own. A group created
     * here is therefore committed on return, even if the caller later rolls back.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    PushOutputGroup findOrCreatePushOutputGroup(PushPreset preset, String checksum, byte[] hash, PushError type);

    List<PushOutputGroup> getPushOutputGroups(@NonNull Long pushPresetId);

    @Transactional(readOnly = true)
    List<PushOutputGroupProjection> doGetOutputGroups(@NonNull OutputGroupGetCommand command);

    @Transactional(readOnly = true)
    List<PushOutputGroupProjection> doGetOutputGroupsUsingInMemoryFiltering(@NonNull OutputGroupGetCommand command);

    @Transactional(readOnly = true)
    long doCountOutputGroups(@NonNull OutputGroupCountCommand command);

    @Transactional(readOnly = true)
    long doCountOutputGroupsUsingInMemoryFiltering(@NonNull OutputGroupCountCommand command);
}

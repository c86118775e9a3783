/*
 * Custom query contract for push output groups: lookups and deletion by preset, find-or-create by
 * preset and name, and paged listing and counting of a preset's groups for one account. Each list
 * method has a matching count method, with the plain and in-memory search variants paired, so a
 * caller can build a page and its total from the same filter.
 */
package net.dravevan.data.repository.job.push.output_group;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import net.dravevan.data.schema.job.push.PushOutputGroupEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;

import org.springframework.data.domain.Pageable;

import software.pritanor.core_api.operation.push.PushError;

public interface PushOutputGroupRepositoryCustom {

    void deleteAllByPushPreset(PushPresetEntity pushPreset);

    Optional<PushOutputGroupEntity> findById(long groupId);

    Optional<PushOutputGroupEntity> findByPushPresetName(@NonNull String name);

    Iterable<PushOutputGroupEntity> findAllByPushPreset(PushPresetEntity presetEntity);

    /**
     * Returns the existing group for this preset and name, or a new one built from the given
     * output and error.
     */
    PushOutputGroupEntity findOrCreatePushOutputGroup(PushPresetEntity presetEntity, String name, byte[] outputUTF8, PushError pushError);

    List<PushOutputGroupEntity> getPushOutputGroups(@NonNull Long pushPresetId);

    List<PushOutputGroupProjection> doGetOutputGroups(@NonNull Long pushPresetId, @NonNull Long accountId, Pageable pageable);

    /**
     * Applies the search text in application code rather than in the query, so the page window
     * counts matches, not database rows.
     */
    List<PushOutputGroupProjection> doGetOutputGroupsUsingInMemoryFiltering(@NonNull Long pushPresetId, @NonNull Long accountId, Pageable pageable, String searchText);

    long doCountOutputGroups(@NonNull Long pushPresetId, @NonNull Long accountId);

    long doCountOutputGroupsUsingInMemoryFiltering(@NonNull Long pushPresetId, @NonNull Long accountId, String searchText);
}

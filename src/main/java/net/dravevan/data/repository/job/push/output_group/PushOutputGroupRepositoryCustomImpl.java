/*
 * Implements the custom query contract by forwarding each call unchanged, with the same arguments,
 * to the delegate given at construction. It holds no state of its own besides that delegate, so
 * results, exceptions and transaction behaviour all come from the delegate.
 */
package net.dravevan.data.repository.job.push.output_group;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import net.dravevan.data.schema.job.push.PushOutputGroupEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;

import org.springframework.data.domain.Pageable;

import software.pritanor.core_api.operation.push.PushError;

public class PushOutputGroupRepositoryCustomImpl implements PushOutputGroupRepositoryCustom {

    @NonNull
    private final PushOutputGroupRepositoryCustom delegate;

    public PushOutputGroupRepositoryCustomImpl(@NonNull PushOutputGroupRepositoryCustom pushOutputGroupRepositoryDefaultImpl) {
        this.delegate = pushOutputGroupRepositoryDefaultImpl;
    }

    @Override
    public void deleteAllByPushPreset(PushPresetEntity pushPreset) {
        this.delegate.deleteAllByPushPreset(pushPreset);
    }

    @Override
    public Optional<PushOutputGroupEntity> findById(long groupId) {
        return this.delegate.findById(groupId);
    }

    @Override
    public Optional<PushOutputGroupEntity> findByPushPresetName(@NonNull String name) {
        return this.delegate.findByPushPresetName(name);
    }

    @Override
    public Iterable<PushOutputGroupEntity> findAllByPushPreset(PushPresetEntity presetEntity) {
        return this.delegate.findAllByPushPreset(presetEntity);
    }

    @Override
    public PushOutputGroupEntity findOrCreatePushOutputGroup(PushPresetEntity presetEntity, String name, byte[] outputUTF8, PushError pushError) {
        return this.delegate.findOrCreatePushOutputGroup(presetEntity, name, outputUTF8, pushError);
    }

    @Override
    public List<PushOutputGroupEntity> getPushOutputGroups(@NonNull Long pushPresetId) {
        return this.delegate.getPushOutputGroups(pushPresetId);
    }

    @Override
    public List<PushOutputGroupProjection> doGetOutputGroups(@NonNull Long pushPresetId, @NonNull Long accountId, Pageable pageable) {
        return this.delegate.doGetOutputGroups(pushPresetId, accountId, pageable);
    }

    @Override
    public List<PushOutputGroupProjection> doGetOutputGroupsUsingInMemoryFiltering(@NonNull Long pushPresetId, @NonNull Long accountId, Pageable pageable, String searchText) {
        return this.delegate.doGetOutputGroupsUsingInMemoryFiltering(pushPresetId, accountId, pageable, searchText);
    }

    @Override
    public long doCountOutputGroups(@NonNull Long pushPresetId, @NonNull Long accountId) {
        return this.delegate.doCountOutputGroups(pushPresetId, accountId);
    }

    @Override
    public long doCountOutputGroupsUsingInMemoryFiltering(@NonNull Long pushPresetId, @NonNull Long accountId, String searchText) {
        return this.delegate.doCountOutputGroupsUsingInMemoryFiltering(pushPresetId, accountId, searchText);
    }
}

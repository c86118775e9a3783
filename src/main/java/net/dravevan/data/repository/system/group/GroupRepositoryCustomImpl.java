/*
 * Forwards each custom group operation unchanged to another GroupRepositoryCustom supplied at
 * construction; it keeps no other state, so all behaviour, transactions included, comes from that
 * delegate, whose constructor parameter name matches GroupRepositoryDefaultImpl's bean name.
 */
package net.dravevan.data.repository.system.group;

import java.util.Optional;

import lombok.NonNull;

import net.dravevan.data.schema.system.GroupEntity;

public class GroupRepositoryCustomImpl implements GroupRepositoryCustom {

    @NonNull
    private final GroupRepositoryCustom delegate;

    public GroupRepositoryCustomImpl(@NonNull GroupRepositoryCustom groupRepositoryDefaultImpl) {
        delegate = groupRepositoryDefaultImpl;
    }

    @Override
    public void deleteById(Long id) {
        delegate.deleteById(id);
    }

    @Override
    public GroupEntity findFirstByOrderByCreateTimeAsc() {
        return delegate.findFirstByOrderByCreateTimeAsc();
    }

    @Override
    public Optional<GroupEntity> findById(Long groupId) {
        return delegate.findById(groupId);
    }
}

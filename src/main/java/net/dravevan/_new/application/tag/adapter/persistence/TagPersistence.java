package net.dravevan._new.application.tag.adapter.persistence;

import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.application.Page;
import net.dravevan._new.application.tag.adapter.persistence.impl.TagPersistenceDeleteResponse;
import net.dravevan._new.application.tag.use_case.tag_list.TagListCommand;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.data.repository.tag.TagModel;
import net.dravevan.data.schema.device.DeviceEntity;

public interface TagPersistence {

    /**
     * Save the provided {@link TagModel} to the DB.
     *
     * @param tag
     *         tag model.
     *
     * @return result of the operation, contains saved {@link TagModel}
     */
    Result<TagModel> save(@NonNull final TagModel tag);

    /**
     * Filter tags by the provided parameters.
     *
     * @param command
     *         command with parameters.
     *
     * @return result of the operation, contains a page of {@link TagModel} items
     */
    Result<Page<TagModel>> findTagsByFilter(@NonNull final TagListCommand command);

    /**
     * Find a tag with the provided {@link Identity}.
     *
     * @param identity
     *         identity.
     *
     * @return result of the operation, contain {@link TagModel} as a result.
     */
    Result<TagModel> findByIdentity(@NonNull final Identity identity);

    /**
     * Delete the tag by the provided {@link Identity}.
     *
     * @param identity
     *         identity.
     *
     * @return result describing how many devices were affected by the operation.
     */
    Result<TagPersistenceDeleteResponse> delete(@NonNull final Identity identity);

    /**
     * Filters the provided IDs and returns only the devices that should be forcefully rediscovered.
     *
     * @param identities
     *         identities of devices that should be checked.
     *
     * @return a result that contains a set of devices that should be forcefully rediscovered.
     */
    Result<Set<DeviceEntity>> getDevicesForDiscoveryAfterRemoval(final @NonNull Set<Long> identities);

}

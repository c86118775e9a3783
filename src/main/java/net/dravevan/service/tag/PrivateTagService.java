/*
 * Declares the tag operations that take no acting user: reading and counting tags, creating tags,
 * tagging and untagging devices and accounts, and setting a backup stripping policy on tags.
 * VaadinTagServiceImpl forwards each of its calls to these methods, so this interface is where the
 * user-facing operations end up.
 */
package net.dravevan.service.tag;

import java.util.Collection;
import java.util.List;

import lombok.NonNull;

import net.dravevan.common.exception.ServiceException;
import net.dravevan.data.repository.tag.TagFilter;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.backup.BackupStrippingPolicy;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.dto.SystemAccountToTagDto;
import net.dravevan.service.PrivateService;

import org.springframework.data.domain.Pageable;

public interface PrivateTagService extends PrivateService {

    Collection<TagEntity> getTags();

    /**
     * Uses the filter as it stands, so any access restriction must already be set on it, as
     * VaadinTagServiceImpl does before calling.
     */
    List<TagEntity> getTags(@NonNull final TagFilter filter);

    long countTags();

    /**
     * Returns an int, while the count with no filter returns a long.
     */
    int countTags(@NonNull final TagFilter filter);

    List<TagEntity> findAllTags();

    List<TagEntity> findAllTags(final String username);

    boolean hasAccountAccessToDevices(@NonNull final SystemAccountEntity account, @NonNull final Collection<DeviceEntity> devices);

    boolean isAccountTagged(@NonNull final SystemAccountEntity systemAccount);

    void createTag(@NonNull final TagEntity tag) throws ServiceException;

    void unTagDevices(@NonNull final Collection<DeviceEntity> devices, @NonNull final TagEntity tag) throws ServiceException;

    /**
     * Removes several tags from one device, while unTagDevices removes one tag from several
     * devices.
     */
    void unTagDevice(@NonNull final DeviceEntity dev, @NonNull final Collection<TagEntity> tags) throws ServiceException;

    void tagDevices(@NonNull final Collection<DeviceEntity> devices, @NonNull final TagEntity tag) throws ServiceException;

    void tagAccounts(@NonNull final Collection<SystemAccountEntity> systemAccounts, @NonNull final TagEntity tag) throws ServiceException;

    void updateStripingPolicy(@NonNull final List<TagEntity> tags, @NonNull final BackupStrippingPolicy newPolicy);

    List<SystemAccountToTagDto> pageSystemAccountToTag(final String filterText, @NonNull final Pageable pageable);

    long countSystemAccountToTag(final String filterText);

    void unTagAccounts(@NonNull final List<SystemAccountToTagDto> systemAccountToTagDtos);

    /**
     * Takes both the account and the tag by name, while tagAccounts takes entities and one tag.
     */
    void tagAccount(@NonNull final String accountUsername, @NonNull final String tagName) throws ServiceException;

    void tagDevice(@NonNull final DeviceEntity device, @NonNull final String tagName) throws ServiceException;

    TagEntity findByName(final String name);
}

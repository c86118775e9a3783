/*
 * Declares the user-facing tag operations; every method that changes data also takes the acting
 * DravevanUser, and the filtered reads take it with a securedFetch flag. That flag decides whether
 * the filter's access restriction is bound to that user's account or removed. Transaction settings
 * sit on the interface methods and take effect only when calls go through a Spring transaction
 * proxy.
 */
package net.dravevan.service.tag;

import java.util.Collection;
import java.util.List;

import lombok.NonNull;

import net.dravevan.common.exception.ServiceException;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.tag.TagFilter;
import net.dravevan.data.schema.backup.BackupStrippingPolicy;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.dto.SystemAccountToTagDto;
import net.dravevan.service.PublicService;

import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

/**
 * Public tag operations that take the acting DravevanUser so that changes can be logged against
 * them.
 */
public interface VaadinTagService extends PublicService {

    Collection<TagEntity> getTags();

    /**
     * In the implementation shown this changes the given filter in place: with securedFetch true
     * it sets the user's account on the filter's existing access restriction, otherwise it
     * replaces the restriction with none.
     */
    List<TagEntity> getTags(@NonNull final TagFilter filter, @NonNull final DravevanUser dravevanUser, boolean securedFetch);

    long countTags();

    int countTags(@NonNull final TagFilter filter, @NonNull final DravevanUser dravevanUser, boolean securedFetch);

    /**
     * Read-only tells the transaction manager the call only queries, so it need not prepare to
     * write changes.
     */
    @Transactional(readOnly = true)
    List<TagEntity> findAllTags();

    List<TagEntity> findAllTags(final String username);

    /**
     * rollbackFor makes a thrown ServiceException roll back the create, which Spring's default
     * does not do for checked exceptions.
     */
    @Transactional(rollbackFor = ServiceException.class)
    void createTag(@NonNull final TagEntity tag, @NonNull final DravevanUser dravevanUser) throws ServiceException;

    /**
     * This method and the two other device tagging methods below declare no transaction here,
     * unlike tagDevice, so any transaction comes from the caller or the implementation.
     */
    void unTagDevices(@NonNull final Collection<DeviceEntity> devices, @NonNull final TagEntity tag, @NonNull final DravevanUser dravevanUser) throws ServiceException;

    void unTagDevice(@NonNull final DeviceEntity dev, @NonNull final Collection<TagEntity> tags, @NonNull final DravevanUser dravevanUser) throws ServiceException;

    void tagDevices(@NonNull final Collection<DeviceEntity> devices, @NonNull final TagEntity tag, @NonNull final DravevanUser dravevanUser) throws ServiceException;

    @Transactional
    void updateStripingPolicy(@NonNull final List<TagEntity> tags, @NonNull final BackupStrippingPolicy newPolicy, @NonNull final DravevanUser dravevanUser);

    @Transactional(readOnly = true)
    List<SystemAccountToTagDto> pageSystemAccountToTag(final String filterText, @NonNull final Pageable limit);

    @Transactional(readOnly = true)
    long countSystemAccountToTag(final String filterText);

    @Transactional
    void unTagAccounts(final List<SystemAccountToTagDto> systemAccountToTagDtos, @NonNull final DravevanUser dravevanUser);

    /**
     * Both the account and the tag are given by name; a ServiceException thrown inside rolls back
     * every write made during the call.
     */
    @Transactional(rollbackFor = ServiceException.class)
    void tagAccount(@NonNull final String accountUsername, @NonNull final String tagName, @NonNull final DravevanUser dravevanUser) throws ServiceException;

    @Transactional(rollbackFor = ServiceException.class)
    void tagDevice(@NonNull final DeviceEntity device, @NonNull final String tagName, @NonNull final DravevanUser dravevanUser) throws ServiceException;

    TagEntity findByName(final String name);
}

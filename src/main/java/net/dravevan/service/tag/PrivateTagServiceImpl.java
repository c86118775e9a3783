/*
 * Manages tags and their links to system accounts and devices. Reads go through repositories
 * fetched from the repository provider, and device tag links are written through the persistence
 * database services. Each mutating method reloads the tag, account or device, and turns a missing
 * row or a failing lookup into a ServiceException with a user-facing message; because
 * ServiceException is a declared rollback cause, the transaction then rolls back. Before a device
 * tag link is written or removed, the connector change resolver picks the affected devices, and
 * discoverIfRequired clears their stored connections and may queue discovery after commit.
 * Successful changes hand their change event to TxSynchronization.afterCommit rather than
 * publishing it at once.
 */
package net.dravevan.service.tag;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.tag.use_case.event.AccountTagsChangedEvent;
import net.dravevan._new.application.tag.use_case.event.DeviceTagsChangedEvent;
import net.dravevan.business.TxSynchronization;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.utils.DbUtils;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.account.SystemAccountRepository;
import net.dravevan.data.repository.account.account_to_tag.SystemAccountToTagRepository;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.system.settings.SystemSettingsRepository;
import net.dravevan.data.repository.tag.TagFilter;
import net.dravevan.data.repository.tag.TagRepository;
import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.account.account_to_tag.SystemAccountToTagEntity;
import net.dravevan.data.schema.backup.BackupStrippingPolicy;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.dto.SystemAccountToTagDto;
import net.dravevan.service.priv.impl.common.DeviceConnectorChangeResolver;
import net.dravevan.service.tag.event.TagCreatedEvent;
import net.dravevan.system.service.impl.DiscoveryBackupService;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.tag.TagMapper;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;
import software.pritanor.dravevan.persistence.spi.device.device_connection.DeviceConnectionDatabaseService;
import software.pritanor.dravevan.persistence.spi.tag.TagDatabaseService;

/**
 * Implementation of {@link PrivateTagService}
 *
 */
@Slf4j
@Builder
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class PrivateTagServiceImpl implements PrivateTagService {

    /**
     * User-facing messages shared by the device tagging methods.
     */
    private static final String CAN_NOT_TAG_DEVICES = "Cannot tag device(s). Try again, please.";
    private static final String CAN_NOT_TAG_DEVICE = "Cannot tag device. Try again, please.";
    /**
     * Appended after TAG_WITH_NAME and a name, so a tag named Servers yields "Tag with name
     * Servers does not exists".
     */
    private static final String DOES_NOT_EXISTS = " does not exists";
    private static final String TAG_WITH_NAME = "Tag with name ";

    @NonNull
    ApplicationEventPublisher eventPublisher;
    @NonNull
    private DiscoveryBackupService discoveryBackupService;
    @NonNull
    private RepositoryProvider repositoryProvider;
    @NonNull
    private DeviceConnectorChangeResolver deviceConnectorChangeResolver;
    @NonNull
    private DeviceConnectionDatabaseService deviceConnectionDatabaseService;
    @NonNull
    private TagDatabaseService tagDatabaseService;
    @NonNull
    private TagMapper tagMapper;
    @NonNull
    private DeviceDatabaseService deviceDatabaseService;
    @NonNull
    private DeviceMapper deviceMapper;

    /**
     * Copies the repository result into a new ArrayList ordered by tag name ascending, so callers
     * can change the returned collection.
     */
    @Override
    public Collection<TagEntity> getTags() {
        return Lists.newArrayList(repositoryProvider.lookup(TagRepository.class).findAllByOrderByNameAsc());
    }

    @Override
    public List<TagEntity> getTags(@NonNull TagFilter filter) {
        return repositoryProvider.lookup(TagRepository.class).getTags(filter);
    }

    @Override
    public long countTags() {
        return repositoryProvider.lookup(TagRepository.class).count();
    }

    @Override
    public int countTags(@NonNull TagFilter filter) {
        return repositoryProvider.lookup(TagRepository.class).countTags(filter);
    }

    /**
     * Grants access when the account has no tags or the device collection is empty. Otherwise it
     * asks the tag database service how many of the given devices the account can reach.
     */
    @Override
    @Transactional(readOnly = true)
    public boolean hasAccountAccessToDevices(@NonNull SystemAccountEntity account, @NonNull Collection<DeviceEntity> devices) {
        if (isAccountTagged(account) && !devices.isEmpty()) {
            var accountIdentity = Identity.of(account.getId());
            var deviceIdentities = devices.stream()
                    .map(d -> Identity.of(d.getId()))
                    .collect(Collectors.toList());
            var operationResult = tagDatabaseService.countDevicesAccountHasAccessTo(accountIdentity, deviceIdentities);
            // Access needs the count to reach the number of devices asked about. For example, 3
            // devices with a count of 2 returns false, and a count of 3 returns true.
            return operationResult.getData() >= devices.size();
        }
        return true;
    }

    @Override
    public boolean isAccountTagged(@NonNull SystemAccountEntity account) {
        return repositoryProvider.lookup(TagRepository.class).isAccountTagged(account);
    }

    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public void createTag(@NonNull TagEntity tag) throws ServiceException {
        // The name is checked before saving so a duplicate gets its own message instead of a
        // generic save failure.
        if (repositoryProvider.lookup(TagRepository.class).findByName(tag.getName()) != null) {
            log.debug("Cannot create tag. Tag with same name '{}' already exists.", tag.getName());
            throw new ServiceException("Tag with same name already exists");
        }
        try {
            repositoryProvider.lookup(TagRepository.class).save(tag);
            log.debug("New tag '{}' created", tag);
        } catch (DataAccessException ex) {
            log.warn("Failed to create tag {}. Reason = {}", tag.getName(), ex.getMessage());
            throw new ServiceException("Cannot create tag. Try again, please");
        }

        // The TagCreatedEvent is only queued after the save succeeded, and it carries the tag
        // instance the caller passed in.
        TxSynchronization.afterCommit(() ->
                eventPublisher.publishEvent(TagCreatedEvent.builder()
                        .tag(tag)
                        .build()));
    }


    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public void tagAccounts(@NonNull Collection<SystemAccountEntity> accounts, @NonNull TagEntity tag) throws ServiceException {
        // Every ServiceException thrown inside this try, including the two "does not exists" ones,
        // is caught by the generic Exception handler below. The caller therefore gets "Cannot tag
        // accounts. Try again, please.", and the specific reason appears only in the warn log.
        try {
            TagEntity persistedTag = repositoryProvider.lookup(TagRepository.class).findById(tag.getId()).orElse(null);
            if (Objects.isNull(persistedTag)) {
                throw new ServiceException(TAG_WITH_NAME + tag.getName() + DOES_NOT_EXISTS);
            }

            for (SystemAccountEntity acc : accounts) {
                // Each account is reloaded by id, and the first missing account stops the loop.
                // Links saved for earlier accounts are then undone by the rollback.
                SystemAccountEntity persistedAccount = repositoryProvider.lookup(SystemAccountRepository.class).findById(acc.getId());
                if (Objects.isNull(persistedAccount)) {
                    throw new ServiceException("Account with username " + acc.getUsername() + DOES_NOT_EXISTS);
                }

                // The link is built from the caller's account and tag objects, while the reloaded
                // account is only used to record the link in memory.
                SystemAccountToTagEntity sat = new SystemAccountToTagEntity(acc, tag);
                repositoryProvider.lookup(SystemAccountToTagRepository.class).save(sat);
                // Adds the link to both sides of the account–tag association so in-memory state
                // matches what was saved.
                persistedAccount.addTag(sat);
                tag.add(sat);
            }
        } catch (DataIntegrityViolationException ex) {
            throw new ServiceException("Account is already tagged with " + tag.getName());
        } catch (Exception ex) {
            log.warn("Failed to tag accounts by '{}' tag. Reason = '{}'", tag.getName(), ex.getMessage());
            throw new ServiceException("Cannot tag accounts. Try again, please.");
        }

        // The event carries the distinct ids of all accounts passed in, as a set.
        TxSynchronization.afterCommit(() ->
                eventPublisher.publishEvent(AccountTagsChangedEvent.builder()
                        .affectedAccounts(accounts.stream().map(AbstractEntity::getId).collect(Collectors.toSet()))
                        .build()));
    }

    @Override
    @Transactional
    public void updateStripingPolicy(@NonNull List<TagEntity> tags, @NonNull BackupStrippingPolicy newPolicy) {
        // An empty list makes no database call.
        if (!tags.isEmpty()) {
            List<Identity> identities = tags.stream().map(t -> Identity.of(t.getId())).collect(Collectors.toList());
            tagDatabaseService.updateStrippingPolicy(identities, newPolicy);
        }
    }

    /**
     * Translates the sort keys the caller uses into entity paths. "accountName" becomes
     * account.username and "tagName" becomes tag.name.
     */
    @Override
    @Transactional(readOnly = true)
    public List<SystemAccountToTagDto> pageSystemAccountToTag(String searchText, @NonNull Pageable pageable) {
        Pageable newPageRequest = pageable;
        Sort.Order accNameOrder = pageable.getSort().getOrderFor("accountName");
        Sort.Order tagNameOrder = pageable.getSort().getOrderFor("tagName");

        // If both keys are present, accountName wins. The new request keeps only that one order
        // and drops any other sort orders. For example, a request for page 2, size 20, sorted by
        // accountName DESC becomes PageRequest.of(2, 20, DESC, "account.username"). Without either
        // key, the original pageable is used unchanged.
        if (Objects.nonNull(accNameOrder)) {
            newPageRequest = PageRequest.of(pageable.getPageNumber(), pageable.getPageSize(), accNameOrder.getDirection(), "account.username");
        } else if (Objects.nonNull(tagNameOrder)) {
            newPageRequest = PageRequest.of(pageable.getPageNumber(), pageable.getPageSize(), tagNameOrder.getDirection(), "tag.name");
        }

        List<SystemAccountToTagEntity> accountToTags;
        // StringUtils.isEmpty is true only for null or "", so a search text of one space still
        // goes through the filtered query.
        if (StringUtils.isEmpty(searchText)) {
            accountToTags = repositoryProvider.lookup(SystemAccountToTagRepository.class).findAll(newPageRequest);
        } else {
            accountToTags = repositoryProvider.lookup(SystemAccountToTagRepository.class).findAll(DbUtils.toSearchString(searchText), newPageRequest);
        }

        return accountToTags.stream()
                .map(accToTag -> SystemAccountToTagDto.builder()
                        .accountName(accToTag.getAccount().getUsername())
                        .tagName(accToTag.getTag().getName())
                        .systemAccountToTag(accToTag)
                        .build())
                .collect(Collectors.toList());
    }

    @Override
    @Transactional(readOnly = true)
    public long countSystemAccountToTag(String searchText) {
        // Uses the same empty/non-empty split as pageSystemAccountToTag, so the count matches the
        // rows that method pages through.
        if (Objects.isNull(searchText) || searchText.isEmpty()) {
            return repositoryProvider.lookup(SystemAccountToTagRepository.class).count();
        } else {
            return repositoryProvider.lookup(SystemAccountToTagRepository.class).count(DbUtils.toSearchString(searchText));
        }
    }

    @Override
    @Transactional
    public void unTagAccounts(@NonNull List<SystemAccountToTagDto> dtos) {
        // Deletes the link entities held by the DTOs. An empty DTO list still publishes an event,
        // with an empty account set.
        var accToTags = dtos.stream().map(SystemAccountToTagDto::getSystemAccountToTag).collect(Collectors.toList());
        repositoryProvider.lookup(SystemAccountToTagRepository.class).deleteAll(accToTags);

        // The account ids are read from the deleted link entities when the after-commit action
        // runs, not at delete time.
        TxSynchronization.afterCommit(() ->
                eventPublisher.publishEvent(AccountTagsChangedEvent.builder()
                        .affectedAccounts(accToTags.stream().map(systemAccountToTag -> systemAccountToTag.getAccount().getId()).collect(Collectors.toSet()))
                        .build()));
    }

    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public void tagAccount(@NonNull String username, @NonNull String tagName) throws ServiceException {
        // Both lookups fail fast with their own messages before any link is written.
        SystemAccountEntity acc = repositoryProvider.lookup(SystemAccountRepository.class).findByUsername(username);
        if (Objects.isNull(acc)) {
            throw new ServiceException("Selected account no longer exists");
        }

        TagEntity tag = repositoryProvider.lookup(TagRepository.class).findByName(tagName);
        if (Objects.isNull(tag)) {
            throw new ServiceException("Selected tag no longer exists");
        }

        try {
            // The call goes straight to this object, so it runs inside this method's transaction
            // rather than through a separate transactional proxy call.
            tagAccounts(Collections.singletonList(acc), tag);
        } catch (ServiceException e) {
            // Logged at info and rethrown unchanged, so the caller still sees the message chosen
            // inside tagAccounts.
            log.info("Failed to tag account. {}", e.getMessage());
            throw e;
        }
    }

    @Override
    @Transactional(readOnly = true)
    public List<TagEntity> findAllTags() {
        return Lists.newArrayList(repositoryProvider.lookup(TagRepository.class).findAllByOrderByNameAsc());
    }

    @Override
    @Transactional(readOnly = true)
    public List<TagEntity> findAllTags(final String username) {
        // Copies the repository result into a new ArrayList for the caller.
        return new ArrayList<>(repositoryProvider.lookup(TagRepository.class).findAllNotBoundTagsForUsername(username));
    }

    @Override
    public TagEntity findByName(final String name) {
        return repositoryProvider.lookup(TagRepository.class).findByName(name);
    }

    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public void tagDevice(@NonNull DeviceEntity device, @NonNull String tagName) throws ServiceException {
        TagEntity freshTag;
        DeviceEntity freshDevice;
        // Only the two lookups sit in this try, so an exception from them is logged with its stack
        // trace and reported as a generic tagging failure.
        try {
            freshTag = repositoryProvider.lookup(TagRepository.class).findByName(tagName);
            freshDevice = repositoryProvider.lookup(DeviceRepository.class).findByUuid(device.getUuid());
        } catch (Exception e) {
            log.warn("Failed to tag device '{}' by '{}' tag", device, tagName, e);
            throw new ServiceException(CAN_NOT_TAG_DEVICE);
        }

        // The null checks sit outside the try, so their specific messages reach the caller
        // unchanged.
        if (Objects.isNull(freshTag)) {
            throw new ServiceException(TAG_WITH_NAME + tagName + DOES_NOT_EXISTS);
        }

        if (Objects.isNull(freshDevice)) {
            throw new ServiceException("Device with address " + device.getAddress() + DOES_NOT_EXISTS);
        }

        try {
            // The resolver is called, and the affected devices are handled, before
            // deviceDatabaseService.tag runs. The resolver therefore sees the device as it was
            // before the new link.
            List<DeviceEntity> discoveryCandidates = deviceConnectorChangeResolver.resolveDevicesBeforeTaggingDevices(
                    Collections.singleton(freshDevice),
                    freshTag);
            discoverIfRequired(discoveryCandidates);

            deviceDatabaseService.tag(
                    Collections.singletonList(Identity.of(freshDevice.getId())),
                    Identity.of(freshTag.getId()));
        } catch (Exception e) {
            // freshTag cannot be null here because of the check above.
            log.warn("Failed to tag device '{}' by '{}' tag'", device, freshTag.getName(), e);
            throw new ServiceException(CAN_NOT_TAG_DEVICE);
        }

        // DeviceTagsChangedEvent carries no data, so listeners get only a signal that device tags
        // changed.
        TxSynchronization.afterCommit(() ->
                eventPublisher.publishEvent(new DeviceTagsChangedEvent()));
    }

    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public void tagDevices(@NonNull Collection<DeviceEntity> devices, @NonNull TagEntity tag) throws ServiceException {
        // The identities come from the caller's devices. They are used both for the bulk lookup
        // and for the final tag write.
        var deviceIdentities = devices.stream()
                .map(AbstractEntity::getId)
                .map(Identity::of)
                .collect(Collectors.toList());

        TagEntity freshTag;
        List<DeviceEntity> freshDevices;
        try {
            freshTag = repositoryProvider.lookup(TagRepository.class).findById(tag.getId()).orElse(null);
            // Loads the devices together with their zone in one query, then maps each one to a
            // DeviceEntity.
            freshDevices = deviceDatabaseService.findAllByIdentityInAndFetchZone(deviceIdentities)
                    .getData()
                    .map(deviceMapper::toEntity)
                    .getContent();
        } catch (Exception e) {
            log.warn("Failed to tag device(s) '{}' by '{}' tag", devices, tag, e);
            throw new ServiceException(CAN_NOT_TAG_DEVICES);
        }

        if (Objects.isNull(freshTag)) {
            throw new ServiceException(TAG_WITH_NAME + tag.getName() + DOES_NOT_EXISTS);
        }

        // Counts are compared instead of matching ids. For example, if 3 devices are passed and 2
        // are found, the call fails before any connections are removed or links written.
        if (freshDevices.size() != devices.size()) {
            log.warn("Cannot tag device(s). Some device(s) were not found in database");
            throw new ServiceException(CAN_NOT_TAG_DEVICES);
        }

        try {
            List<DeviceEntity> discoveryCandidates = deviceConnectorChangeResolver.resolveDevicesBeforeTaggingDevices(
                    freshDevices,
                    freshTag);
            discoverIfRequired(discoveryCandidates);

            // The write uses the identities of the caller's devices, which passed the count check
            // above.
            deviceDatabaseService.tag(deviceIdentities, Identity.of(freshTag.getId()));
        } catch (Exception e) {
            log.warn("Failed to tag device(s) by '{}' tag'", tag.getName(), e);
            throw new ServiceException(CAN_NOT_TAG_DEVICES);
        }

        TxSynchronization.afterCommit(() ->
                eventPublisher.publishEvent(new DeviceTagsChangedEvent()));
    }

    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public void unTagDevice(@NonNull DeviceEntity device, @NonNull Collection<TagEntity> tags) throws ServiceException {
        // The tag identities collected here are later passed to unTag unchanged.
        List<Identity> tagIdentities = tags.stream()
                .map(AbstractEntity::getId)
                .map(Identity::of)
                .collect(Collectors.toList());

        List<TagEntity> freshTags;
        DeviceEntity freshDevice;
        try {
            // Loads the tags through the tag database service and maps each one to a TagEntity.
            // The device is reloaded by its UUID.
            freshTags = tagDatabaseService.findAllByIdentityIn(tagIdentities).getData()
                    .stream()
                    .map(tagMapper::toEntity)
                    .collect(Collectors.toList());
            freshDevice = repositoryProvider.lookup(DeviceRepository.class).findByUuid(device.getUuid());
        } catch (Exception e) {
            log.warn("Failed to un-tag device '{}' by '{}' tag(s)", device, tags, e);
            throw new ServiceException("Cannot tag device. Try again, please.");
        }

        if (Objects.isNull(freshDevice)) {
            throw new ServiceException("Device with address " + device.getAddress() + DOES_NOT_EXISTS);
        }

        // Checks the number of tags found, the same way tagDevices checks devices. For example,
        // asking for 2 tags when only 1 still exists aborts before anything changes.
        if (freshTags.size() != tags.size()) {
            log.warn("Cannot tag device. Some tags(s) were not found in database");
            throw new ServiceException("Cannot tag device. Try again, please.");
        }

        try {
            // Unlike the bulk methods, the resolver here returns only a yes/no answer for this
            // single device. When it is true, the device's connections are dropped and it may be
            // queued for discovery.
            boolean connectorChange = deviceConnectorChangeResolver.resolveDeviceBeforeUnTaggingMultipleDirectTags(
                    freshDevice,
                    freshTags
            );

            if (connectorChange) {
                discoverIfRequired(Collections.singleton(freshDevice));
            }

            // Removes every requested tag from the device in one call.
            deviceDatabaseService.unTag(
                    Collections.singletonList(Identity.of(freshDevice.getId())),
                    tagIdentities
            );
        } catch (Exception e) {
            log.warn("Failed to un-tag device by '{}' tag(s)", Arrays.toString(tags.toArray()), e);
            throw new ServiceException("Cannot un-tag the device. Try again, please.");
        }

        TxSynchronization.afterCommit(() ->
                eventPublisher.publishEvent(new DeviceTagsChangedEvent()));
    }

    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public void unTagDevices(@NonNull Collection<DeviceEntity> devices, @NonNull TagEntity tag) throws ServiceException {
        // The identities come from the caller's devices and are used for both the lookup and the
        // final unTag call.
        var deviceIdentities = devices.stream()
                .map(AbstractEntity::getId)
                .map(Identity::of)
                .collect(Collectors.toList());

        TagEntity freshTag;
        List<DeviceEntity> freshDevices;
        try {
            freshTag = repositoryProvider.lookup(TagRepository.class).findById(tag.getId()).orElse(null);
            freshDevices = deviceDatabaseService.findAllByIdentityInAndFetchZone(deviceIdentities)
                    .getData()
                    .map(deviceMapper::toEntity)
                    .getContent();
        } catch (Exception e) {
            log.warn("Failed to un-tag device(s) '{}' by '{}' tag", devices, tag, e);
            throw new ServiceException("Cannot un-tag device(s). Try again, please.");
        }

        if (Objects.isNull(freshTag)) {
            throw new ServiceException(TAG_WITH_NAME + tag.getName() + DOES_NOT_EXISTS);
        }

        // If fewer devices are found than were passed, the call aborts with no connection or link
        // changes made.
        if (freshDevices.size() != devices.size()) {
            log.warn("Cannot un-tag devices. Some device(s) were not found in database");
            throw new ServiceException("Cannot un-tag device(s). Try again, please.");
        }

        try {
            // Uses the un-tagging variant of the resolver, which returns the devices whose
            // connector changes once this tag is removed.
            List<DeviceEntity> discoveryCandidates = deviceConnectorChangeResolver.resolveDevicesBeforeUnTaggingDevices(
                    freshDevices,
                    freshTag);
            discoverIfRequired(discoveryCandidates);

            // Removes only this one tag from every listed device.
            deviceDatabaseService.unTag(deviceIdentities, Collections.singletonList(Identity.of(freshTag.getId())));
        } catch (Exception e) {
            log.warn("Failed to tag device(s) by '{}' tag'", tag.getName(), e);
            throw new ServiceException(CAN_NOT_TAG_DEVICES);
        }

        TxSynchronization.afterCommit(() ->
                eventPublisher.publishEvent(new DeviceTagsChangedEvent()));
    }

    /**
     * Drops the stored connections of given devices and, if system settings allow it,
     * schedules their discovery after the transaction commits.
     *
     * @param devices devices affected by a connector change
     */
    private void discoverIfRequired(Collection<DeviceEntity> devices) {
        // Reads the oldest settings row by creation time. The settings are loaded even when the
        // device collection is empty.
        var settings = repositoryProvider.lookup(SystemSettingsRepository.class)
                .findFirstByOrderByCreateTimeAsc()
                .orElse(null);

        // An empty collection does nothing, so neither connections are deleted nor discovery
        // queued.
        if (!devices.isEmpty()) {
            // Stored connections are deleted within the current transaction whenever devices are
            // given, regardless of the discovery settings.
            deviceConnectionDatabaseService.deleteAllByDeviceIdentityIn(
                    devices.stream()
                            .map(device -> Identity.of(device.getId()))
                            .collect(Collectors.toList())
            );

            // Discovery is queued if either connector-change flag is set. If the settings row is
            // missing or both flags are off, only the connections are removed.
            if (settings != null && (settings.isDiscoverUnDiscoveredWhenConnectorChange() || settings.isReDiscoverAffectedWhenConnectorChange())) {
                // registerSynchronization needs active transaction synchronization. Any exception
                // here reaches the caller's generic handler and becomes a ServiceException.
                TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
                    @Override
                    public void afterCommit() {
                        // Discovery starts only after a successful commit and receives the same
                        // device collection. A rollback therefore never triggers discovery.
                        discoveryBackupService.discoveryAsync(devices);
                    }
                });
            } else {
                log.debug("Suppressing discovery, due to system settings");
            }
        }
    }
}

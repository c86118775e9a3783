/*
 * Stores, lists, finds and deletes tags, and turns the device ids that a tag deletion reports into
 * devices for rediscovery. Every public method runs in a Spring transaction. A missing or
 * duplicate tag comes back as a failure Result, not as an exception. Deletion tears down
 * everything tied to the tag first: its connector configuration group and that group's configs,
 * connections and credential usages; backup filter tags; push preset targets; and account links.
 * The tag row goes last. The set of device ids that delete reports matches the input of
 * getDevicesForDiscoveryAfterRemoval, so a caller can feed one into the other.
 */
package net.dravevan._new.application.tag.adapter.persistence.impl;

import static net.dravevan.common.lang.DataErrorCodes.ENTITY_ALREADY_EXISTS;
import static net.dravevan.common.lang.DataErrorCodes.ENTITY_NOT_FOUND;
import static net.dravevan.common.lang.DataMessages.TAG_ALREADY_EXISTS;
import static net.dravevan.common.lang.DataMessages.TAG_NOT_FOUND;
import static net.dravevan.common.lang.Error.error;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.DatabaseExceptionToResultConversionHandler;
import net.dravevan._new.application.CommandExecutor;
import net.dravevan._new.application.Page;
import net.dravevan._new.application.tag.adapter.persistence.TagPersistence;
import net.dravevan._new.application.tag.use_case.tag_list.TagListCommand;
import net.dravevan._new.infrastructure.rest.v2.data.api.Paginator;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.account.SystemAccountRepository;
import net.dravevan.data.repository.account.account_to_tag.SystemAccountToTagRepository;
import net.dravevan.data.repository.connector.connector_config.ConnectorConfigRepository;
import net.dravevan.data.repository.connector.connector_config_group.ConnectorConfigGroupRepository;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.job.push.preset.PushPresetRepository;
import net.dravevan.data.repository.system.settings.SystemSettingsRepository;
import net.dravevan.data.repository.tag.TagModel;
import net.dravevan.data.repository.tag.TagRepository;
import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.system.SystemSettings;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.service.priv.impl.common.DeviceConnectorChangeResolver;

import org.apache.commons.collections.CollectionUtils;
import org.modelmapper.ModelMapper;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.spi.backup.filter.DynamicBackupFilterDatabaseService;
import software.pritanor.dravevan.persistence.spi.credentials.deivce_credentials_usage.DeviceCredentialUsageDatabaseService;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;
import software.pritanor.dravevan.persistence.spi.device.device_connection.DeviceConnectionDatabaseService;

@Slf4j
@Builder
public class TagPersistenceImpl implements TagPersistence {

    @NonNull
    private final RepositoryProvider repoProvider;

    @NonNull
    private final ModelMapper mapper;

    @NonNull
    private final DeviceConnectorChangeResolver deviceConnectorChangeResolver;

    @NonNull
    private final DeviceConnectionDatabaseService deviceConnectionDatabaseService;

    @NonNull
    private final DynamicBackupFilterDatabaseService dynamicBackupFilterDatabaseService;

    @NonNull
    private final DeviceCredentialUsageDatabaseService deviceCredentialUsageDatabaseService;

    @NonNull
    private final DeviceDatabaseService deviceDatabaseService;

    @NonNull
    private final DeviceMapper deviceMapper;

    @Transactional
    @Override
    @DatabaseExceptionToResultConversionHandler
    public Result<TagModel> save(@NonNull final TagModel tagModel) {

        log.debug("[save] tag model = '{}'", tagModel);

        // The model is mapped first so the name check below reads the same name that will be
        // stored.
        TagEntity tag = mapper.map(tagModel, TagEntity.class);

        TagRepository tagRepository = repoProvider.lookup(TagRepository.class);

        // Reject a tag whose name is already taken
        if (Objects.nonNull(tagRepository.findByName(tag.getName()))) {
            var result = Result.<TagModel>failure(error(ENTITY_ALREADY_EXISTS, TAG_ALREADY_EXISTS.toString()));
            log.debug("[save] returning = '{}'", result);
            return result;
        }

        // The instance the repository returns is kept. The model built from it therefore reflects
        // the stored entity rather than the input.
        tag = tagRepository.save(tag);

        var savedTagModel = mapper.map(tag, TagModel.class);

        log.debug("[save] returning = '{}'", savedTagModel);
        return Result.success(savedTagModel);
    }

    @Transactional(readOnly = true)
    @Override
    @DatabaseExceptionToResultConversionHandler
    public Result<Page<TagModel>> findTagsByFilter(@NonNull final TagListCommand command) {

        log.debug("[findTagsByFilter] command = '{}'", command);

        // The page content and the total count are two queries with identical arguments. The count
        // can differ from the list size, because the list holds at most one page.
        List<TagModel> tagModels = repoProvider.lookup(TagRepository.class)
                .getTagsByCommand(
                        command.getNames(),
                        command.getBackupStrippingPolicies(),
                        command.getFetchUsageStatistics(),
                        command.getTaggedDevicesDirectlyCounts(),
                        command.getTaggedDevicesByZoneCounts(),
                        command.getPushPresetsCounts(),
                        command.getPageable(),
                        Objects.isNull(command.getCommandExecutor()) ? null : ((CommandExecutor) command.getCommandExecutor()).getAccountId()
                );

        long countTags = repoProvider.lookup(TagRepository.class)
                .getTagsCountByCommand(
                        command.getNames(),
                        command.getBackupStrippingPolicies(),
                        command.getFetchUsageStatistics(),
                        command.getTaggedDevicesDirectlyCounts(),
                        command.getTaggedDevicesByZoneCounts(),
                        command.getPushPresetsCounts(),
                        command.getPageable(),
                        Objects.isNull(command.getCommandExecutor()) ? null : ((CommandExecutor) command.getCommandExecutor()).getAccountId()
                );

        // The Paginator pairs the total with the requested page number and size. For example, 45
        // matching tags at page 2, size 20, give a page of at most 20 tags and a total of 45.
        // getPageable must be non-null here, since it is dereferenced.
        var result = Result.success(new Page<>(
                tagModels,
                new Paginator(countTags, command.getPageable().getPageNumber(), command.getPageable().getPageSize())
        ));

        log.debug("[findTagsByFilter] returning '{}'", result);
        return result;
    }

    @Transactional(readOnly = true)
    @Override
    @DatabaseExceptionToResultConversionHandler
    public Result<TagModel> findByIdentity(@NonNull final Identity identity) {

        log.debug("[findByIdentity] identity = '{}'", identity);

        // A present entity becomes a success holding its mapped model. An empty Optional becomes
        // an ENTITY_NOT_FOUND failure.
        var result = repoProvider.lookup(TagRepository.class)
                .findByIdentity(identity)
                .map(tag -> Result.success(mapper.map(tag, TagModel.class)))
                .orElseGet(() -> Result.failure(error(ENTITY_NOT_FOUND, TAG_NOT_FOUND.toString())));

        log.debug("[findByIdentity] returning = '{}'", result);
        return result;
    }

    @Transactional
    @Override
    @DatabaseExceptionToResultConversionHandler
    public Result<TagPersistenceDeleteResponse> delete(@NonNull final Identity identity) {

        log.debug("[delete] tag identity = '{}'", identity);

        TagRepository tagRepository = repoProvider.lookup(TagRepository.class);
        DeviceRepository deviceRepository = repoProvider.lookup(DeviceRepository.class);
        SystemAccountRepository systemAccountRepository = repoProvider.lookup(SystemAccountRepository.class);
        SystemAccountToTagRepository systemAccountToTagRepository = repoProvider.lookup(SystemAccountToTagRepository.class);
        ConnectorConfigRepository connectorConfigRepository = repoProvider.lookup(ConnectorConfigRepository.class);
        ConnectorConfigGroupRepository connectorConfigGroupRepository = repoProvider.lookup(ConnectorConfigGroupRepository.class);
        PushPresetRepository pushPresetRepository = repoProvider.lookup(PushPresetRepository.class);

        // Every later step reuses this loaded entity via get(). That call is safe only because the
        // absent case returns just below.
        Optional<TagEntity> tagToRemove = tagRepository.findByIdentity(identity);

        if (!tagToRemove.isPresent()) {
            var result = Result.<TagPersistenceDeleteResponse>failure(error(ENTITY_NOT_FOUND, TAG_NOT_FOUND.toString()));
            log.debug("[delete] returning = '{}'", result);
            return result;
        }

        // Affected account ids are collected before the account links are deleted further down.
        // After deletion the links would no longer be found. Using a Set collapses duplicate ids.
        Set<Long> accountsAffectedByTagRemoval = systemAccountRepository.findAllByTag(tagToRemove.get())
                .stream()
                .map(AbstractEntity::getId)
                .collect(Collectors.toSet());

        // The device count is likewise taken while the tag still exists.
        long devicesAffectedByTagRemovalCount = deviceRepository.countByTagIdentity(Identity.of(tagToRemove.get().getId()));

        // This stays null, not empty, when the tag has no connector configuration group. The
        // response then carries null for devicesForRediscovery.
        Set<Long> devicesToDiscover = null;

        ConnectorConfigGroupEntity connectorConfigGroup = connectorConfigGroupRepository.findByTag(tagToRemove.get());

        if (Objects.nonNull(connectorConfigGroup)) {

            /*
             * List of Devices which are affected by Connector Configuration change
             */
            devicesToDiscover = deviceConnectorChangeResolver.
                    resolveDevicesBeforePerTagConnectorGroupDeletion(tagToRemove.get())
                    .stream()
                    .map(AbstractEntity::getId)
                    .collect(Collectors.toSet());

            /*
             * Delete all credential usages tied to the Connector Configuration Group
             */
            deviceCredentialUsageDatabaseService.deleteAllByConnectorConfigGroupIdentityIn(Collections.singletonList(Identity.of(connectorConfigGroup.getId())));

            /*
             * Delete all DeviceConnections using the connector configs of the Connector Configuration Group
             */
            deviceConnectionDatabaseService.deleteAllByConnectorConfigIdentityIn(
                    connectorConfigGroup.getConnectorConfigs().stream()
                            .map(connectorConfig -> Identity.of(connectorConfig.getId()))
                            .collect(Collectors.toList()));

            /*
             * Delete all ConnectorConfigEntity related to the Connector Group
             */
            connectorConfigRepository.deleteAllByConnectorConfigGroup(connectorConfigGroup);
            // The group is deleted only after its configs, connections and credential usages are
            // gone, so no remaining row still points at it.
            connectorConfigGroupRepository.delete(connectorConfigGroup);
        }

        // Detaches the tag from dynamic backup filters. The returned Result's data holds how many
        // filters changed.
        var updatedFilterCount = dynamicBackupFilterDatabaseService.untag(Identity.of(tagToRemove.get().getId()));

        log.debug("Untagged '{}' filters", updatedFilterCount.getData());

        /*
         * Find PushPresets for which tag we are removing is in tagTargets
         */
        List<Long> pushPresetsByTagIds = pushPresetRepository.findPushPresetsByTag(tagToRemove.get().getId());

        /*
         * Remove Tag from tagTargets of the PushPresets
         */
        if (CollectionUtils.isNotEmpty(pushPresetsByTagIds)) {

            // Each preset is reloaded by id, and any id no longer found is skipped. The tag is
            // removed only from the loaded preset's tagTargets collection, with no explicit save.
            // The change depends on the preset being tracked within this transaction.
            pushPresetsByTagIds.forEach(pushPresetId ->
                    pushPresetRepository.findById(pushPresetId)
                            .ifPresent(preset ->
                                    preset.getTagTargets().remove(tagToRemove.get())
                            )
            );
        }

        // Account-to-tag links are removed before the tag itself, leaving no link rows that
        // reference it.
        systemAccountToTagRepository.deleteAllByTag(tagToRemove.get());
        tagRepository.delete(tagToRemove.get());

        // The response bundles the counts and id sets gathered before deletion. The caller learns
        // the impact without querying rows that are now gone.
        var result = Result.success(
                TagPersistenceDeleteResponse.builder()
                        .identity(identity)
                        .devicesAffectedByTagRemovalCount(devicesAffectedByTagRemovalCount)
                        .devicesForRediscovery(devicesToDiscover)
                        .accountsAffectedByRemoval(accountsAffectedByTagRemoval)
                        .build()
        );

        log.debug("[delete] returning = '{}'", result);
        return result;
    }

    @Transactional
    @Override
    @DatabaseExceptionToResultConversionHandler
    public Result<Set<DeviceEntity>> getDevicesForDiscoveryAfterRemoval(@NonNull final Set<Long> deviceIds) {

        log.debug("[getDevicesForDiscoveryAfterRemoval] device ids = '{}'", deviceIds);

        // The settings record with the earliest create time is used. If there is none, the value
        // is null and the method ends with an empty set.
        SystemSettings systemSettings = repoProvider.lookup(SystemSettingsRepository.class).findFirstByOrderByCreateTimeAsc().orElse(null);
        // Ids that match no device simply yield fewer devices. getData must be non-null for the
        // stream to run.
        Set<DeviceEntity> devices = deviceDatabaseService.findAllByIdentityIn(
                        deviceIds.stream()
                                .map(Identity::of)
                                .collect(Collectors.toList())
                )
                .getData()
                .stream()
                .<DeviceEntity>map(deviceMapper::toEntity)
                .collect(Collectors.toSet());

        //Remove existing connections before preparing discovery payload
        if (CollectionUtils.isNotEmpty(devices)) {

            // Existing connections of the found devices are deleted whether or not discovery
            // follows. With settings present but both change flags false, the connections are
            // still removed and an empty set is returned.
            deviceConnectionDatabaseService.deleteAllByDeviceIdentityIn(
                    devices.stream()
                            .map(device -> Identity.of(device.getId()))
                            .collect(Collectors.toList()));

            // Devices are handed back only if settings exist and at least one of the two
            // connector-change discovery flags is true.
            if (Objects.nonNull(systemSettings)
                    && (systemSettings.isDiscoverUnDiscoveredWhenConnectorChange() || systemSettings.isReDiscoverAffectedWhenConnectorChange())) {
                return Result.success(devices);
            }
        }

        // Reached when no devices were found, settings are absent, or both flags are off. All
        // three cases return an empty set, never null.
        return Result.success(Collections.emptySet());
    }
}

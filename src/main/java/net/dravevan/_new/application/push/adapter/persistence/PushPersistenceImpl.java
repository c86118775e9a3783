/*
 * Reads and writes push presets, their output groups, output group devices, device and tag
 * targets, schedules, advanced settings and retention rows. Every method first fetches the
 * repository it needs from the RepositoryProvider by class, then either returns repository results
 * directly or converts entities to domain models with the ModelMapper. No state is kept between
 * calls beyond the injected collaborators, so calls can come in any order. Write methods load the
 * preset, change it in place and save it, and throw NotFoundException when the id is unknown.
 * getClonePresetName and removeNumberAnnotation work together to find the next free numbered copy
 * name within a 32-character limit.
 */
package net.dravevan._new.application.push.adapter.persistence;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.CommandExecutor;
import net.dravevan._new.application.Page;
import net.dravevan._new.application.push.domain.OutputGroupDeviceModel;
import net.dravevan._new.application.push.domain.PushOutputGroupModel;
import net.dravevan._new.application.push.domain.PushPresetAdvancedSettingsModel;
import net.dravevan._new.application.push.domain.PushPresetModel;
import net.dravevan._new.application.push.use_case.device_analyse_target.OutputGroupPossibleDeviceTargetsAnalyse;
import net.dravevan._new.application.push.use_case.preset_get.preview.PushPresetPreviewListCommand;
import net.dravevan._new.application.push.use_case.preset_get_all_output_group_devices.OutputGroupDevicesForPresetCountCommand;
import net.dravevan._new.application.push.use_case.preset_get_all_output_group_devices.OutputGroupDevicesForPresetGetCommand;
import net.dravevan._new.application.push.use_case.preset_get_output_group.OutputGroupCountCommand;
import net.dravevan._new.application.push.use_case.preset_get_output_group.OutputGroupGetCommand;
import net.dravevan._new.application.push.use_case.preset_get_output_group_device.OutputGroupDeviceCountCommand;
import net.dravevan._new.application.push.use_case.preset_get_output_group_device.OutputGroupDeviceGetCommand;
import net.dravevan._new.application.push.use_case.preset_get_output_group_device.OutputGroupDeviceProjection;
import net.dravevan._new.infrastructure.rest.v2.data.api.Paginator;
import net.dravevan._new.application.Principal;
import net.dravevan.common.exception.NotFoundException;
import net.dravevan.common.lang.DataErrorCodes;
import net.dravevan.common.lang.DataMessages;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.job.push.api.retention.PushRetentionRepository;
import net.dravevan.data.repository.job.push.output_group.PushOutputGroupProjection;
import net.dravevan.data.repository.job.push.output_group.PushOutputGroupRepository;
import net.dravevan.data.repository.job.push.output_group_device.OutputGroupDeviceRepository;
import net.dravevan._new.application.push.use_case.preset_get.detailed.CustomPushPresetProjection;
import net.dravevan._new.application.push.use_case.preset_get_all_output_group_devices.OutputGroupDeviceForPresetProjection;
import net.dravevan.data.repository.job.push.preset.PushPresetDetailProjection;
import net.dravevan.data.repository.job.push.preset.PushPresetPreviewProjection;
import net.dravevan.data.repository.job.push.preset.PushPresetRepository;
import net.dravevan.data.repository.job.push.preset.PushPresetRunStatisticsModel;
import net.dravevan.data.repository.job.push.settings.PushAdvancedSettingsRepository;
import net.dravevan.data.repository.schedule.ScheduleRepository;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.push.OutputGroupDeviceEntity;
import net.dravevan.data.schema.job.push.PushAdvancedSettingsEntity;
import net.dravevan.data.schema.job.push.PushEntityFactory;
import net.dravevan.data.schema.job.push.PushOutputGroupEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;
import net.dravevan.data.schema.job.push.PushRetention;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.tag.TagEntity;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.modelmapper.ModelMapper;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.tag.TagMapper;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;
import software.pritanor.dravevan.persistence.spi.job.push.PushPresetDatabaseService;
import software.pritanor.dravevan.persistence.spi.tag.TagDatabaseService;

/**
 * Implementation of {@link PushPersistence}
 *
 */
@Slf4j
@Builder
@ToString
public class PushPersistenceImpl implements PushPersistence {

    /**
     * Message for the NotFoundException thrown when a preset id has no row; update, delete, the
     * target methods and both clone overloads use it.
     */
    private static final String PUSH_PRESET_NOT_FOUND = "Push preset not found";
    /**
     * SLF4J template whose {} placeholder receives the preset id; the add, remove and set target
     * methods log it at trace level just before throwing NotFoundException.
     */
    private static final String COULD_NOT_REMOVE_TARGETS = "Couldn't remove push targets. Push preset with id '{}' not found";

    @NonNull
    private final ModelMapper mapper;

    /**
     * Repositories are not kept in fields; each method fetches the ones it needs by class on every
     * call.
     */
    @NonNull
    private final RepositoryProvider repositoryProvider;

    /**
     * Returns tag data that tagMapper turns into TagEntity objects in save and
     * addTagTargetsToPushPreset.
     */
    @NonNull
    private final TagDatabaseService tagDatabaseService;

    /**
     * Maps the tag service's results to TagEntity before they are attached to a preset.
     */
    @NonNull
    private final TagMapper tagMapper;

    /**
     * Resolves device ids to device data for save, which also fetches zones, and for
     * addDeviceTargetsToPushPreset.
     */
    @NonNull
    private final DeviceDatabaseService deviceDatabaseService;

    /**
     * Turns the device service's results into DeviceEntity objects that the preset entity can
     * hold.
     */
    @NonNull
    private final DeviceMapper deviceMapper;

    /**
     * Used only by getCustomPresetPreviews.
     */
    @NonNull
    private final PushPresetDatabaseService pushPresetDatabaseService;

    /**
     * Counts one preset's output groups for one account. StringUtils.isEmpty is true for both null
     * and "", so both take the plain count; any other text, even a single space, takes the
     * in-memory filtering variant. get(OutputGroupGetCommand) uses the same condition, so a count
     * and a page built from one command run matching queries.
     */
    @Override
    @Transactional(readOnly = true)
    public long count(final @NonNull OutputGroupCountCommand command) {
        if (StringUtils.isEmpty(command.getSearchText())) {
            return this.repositoryProvider.lookup(PushOutputGroupRepository.class)
                    .doCountOutputGroups(command.getPushPresetId(), command.getAccountId());
        } else {
            return this.repositoryProvider.lookup(PushOutputGroupRepository.class)
                    .doCountOutputGroupsUsingInMemoryFiltering(
                            command.getPushPresetId(),
                            command.getAccountId(),
                            command.getSearchText()
                    );
        }
    }

    /**
     * Counts the devices of one output group for one account. The plain branch still passes the
     * search text, which is null or "" whenever that branch runs.
     */
    @Override
    @Transactional(readOnly = true)
    public long count(final @NonNull OutputGroupDeviceCountCommand command) {
        if (StringUtils.isEmpty(command.getSearchText())) {
            return this.repositoryProvider.lookup(OutputGroupDeviceRepository.class).doCountOutputGroupDevices(
                    command.getOutputGroupId(),
                    command.getAccountId(),
                    command.getSearchText()
            );
        } else {
            return this.repositoryProvider.lookup(OutputGroupDeviceRepository.class).doCountOutputGroupDevicesUsingFilteringIfRequired(
                    command.getOutputGroupId(),
                    command.getAccountId(),
                    command.getSearchText()
            );
        }
    }

    /**
     * Both branches map each device entity to OutputGroupDeviceProjection and collect the results
     * into a LinkedList, which keeps the repository's order. Only the repository method differs,
     * and it is chosen by whether the search text is empty.
     */
    @Override
    @Transactional(readOnly = true)
    public List<OutputGroupDeviceProjection> get(final @NonNull OutputGroupDeviceGetCommand command) {
        if (StringUtils.isEmpty(command.getSearchText())) {
            return this.repositoryProvider.lookup(OutputGroupDeviceRepository.class).doGetOutputGroupDevices(
                            command.getOutputGroupId(),
                            command.getPageable(),
                            command.getAccountId(),
                            command.getSearchText()).stream()
                    .map(outputGroupDeviceEntity -> this.mapper.map(outputGroupDeviceEntity, OutputGroupDeviceProjection.class))
                    .collect(Collectors.toCollection(LinkedList::new));
        } else {
            return this.repositoryProvider.lookup(OutputGroupDeviceRepository.class).doGetOutputGroupDevicesUsingFilteringIfRequired(
                            command.getOutputGroupId(),
                            command.getPageable(),
                            command.getAccountId(),
                            command.getSearchText()).stream()
                    .map(outputGroupDeviceEntity -> this.mapper.map(outputGroupDeviceEntity, OutputGroupDeviceProjection.class))
                    .collect(Collectors.toCollection(LinkedList::new));
        }
    }

    /**
     * The repository already returns projections, so nothing is mapped here. Only the filtering
     * variant receives the search text; the plain variant gets the page without it.
     */
    @Override
    @Transactional(readOnly = true)
    public List<PushOutputGroupProjection> get(final @NonNull OutputGroupGetCommand command) {
        if (StringUtils.isEmpty(command.getSearchText())) {
            return this.repositoryProvider.lookup(PushOutputGroupRepository.class).doGetOutputGroups(
                    command.getPushPresetId(),
                    command.getAccountId(),
                    command.getPageable()
            );
        } else {
            return this.repositoryProvider.lookup(PushOutputGroupRepository.class).doGetOutputGroupsUsingInMemoryFiltering(
                    command.getPushPresetId(),
                    command.getAccountId(),
                    command.getPageable(),
                    command.getSearchText()
            );
        }
    }

    /**
     * Returns the repository's Optional unchanged; it is empty when the repository finds no
     * statistics for the id.
     */
    @Override
    @Transactional(readOnly = true)
    public Optional<PushPresetRunStatisticsModel> getPushPresetRunStatistics(final @NonNull Long pushPresetId) {
        log.debug("[getPushPresetRunStatistics] fetching preset run statistics");

        final Optional<PushPresetRunStatisticsModel> pushPresetRunStatisticsModel = this.repositoryProvider
                .lookup(PushPresetRepository.class)
                .getPresetRunStatistics(pushPresetId);

        // The guard skips the call entirely when debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug("[getPushPresetRunStatistics] '{}'", pushPresetRunStatisticsModel);
        }

        return pushPresetRunStatisticsModel;
    }

    /**
     * Returns a failure Result with ENTITY_NOT_FOUND instead of throwing when no preset matches
     * the identity. On success the model's output groups are rebuilt below from the loaded entity.
     */
    @Override
    @Transactional(readOnly = true)
    public Result<PushPresetModel> getCompletePushPreset(final @NonNull Identity identity) {
        log.debug("[getCompletePushPreset] fetching preset");

        final PushPresetRepository presetRepository = this.repositoryProvider
                .lookup(PushPresetRepository.class);
        final Optional<PushPresetEntity> pushPreset = presetRepository.findCompletePresetByIdentity(identity);

        // This early return means that past this point the Optional always holds a preset, so the
        // later get() calls cannot fail for lack of a value.
        if (!pushPreset.isPresent()) {
            return Result.failure(
                    net.dravevan.common.lang.Error.error(DataErrorCodes.ENTITY_NOT_FOUND, DataMessages.PUSH_PRESET_NOT_FOUND.toString())
            );
        }

        // The preset is known to be present here, so map takes the success path and the orElseGet
        // fallback does not run.
        Result<PushPresetModel> pushPresetModel = pushPreset.map(preset -> Result.success(this.mapper.map(preset, PushPresetModel.class)))
                .orElseGet(() -> Result.failure(net.dravevan.common.lang.Error.error(DataErrorCodes.ENTITY_NOT_FOUND, DataMessages.PUSH_PRESET_NOT_FOUND.toString())));

        if (pushPresetModel.isSuccess()) {
            // Replaces whatever output groups the mapper put on the model with ones built by hand
            // from the entity. Collectors.toSet is used at both levels, so the entity's group and
            // device order is not kept.
            pushPresetModel.get().setOutputGroups(pushPreset.get().getOutputGroups()
                    .stream().map(pushOutputGroup -> {
                        final PushOutputGroupModel pushOutputGroupModel = new PushOutputGroupModel();

                        // Each device model below takes this output group's id as its
                        // reference.
                        pushOutputGroupModel.setPushPresetReference(Identity.of(pushPreset.get().getId()));
                        // The stored output is read back as a UTF-8 string.
                        pushOutputGroupModel.setName(pushOutputGroup.getName());
                        pushOutputGroupModel.setOutput(pushOutputGroup.getOutputAsUTF8String());
                        pushOutputGroupModel.setDevices(pushOutputGroup.getOutputGroupDevices().stream().map(device -> {
                            final OutputGroupDeviceModel outputGroupDeviceModel = new OutputGroupDeviceModel();
                            outputGroupDeviceModel.setOutputGroupReference(Identity.of(pushOutputGroup.getId()));
                            // A device row with no linked device entity is referenced by its
                            // address; otherwise it is referenced by the linked device's UUID. For
                            // example, a row holding only an address gets Identity.of(address).
                            outputGroupDeviceModel.setDeviceReference(device.getDevice() == null
                                    ? Identity.of(device.getAddress())
                                    : Identity.of(device.getDevice().getUuid())
                            );
                            outputGroupDeviceModel.setAddress(device.getAddress());
                            outputGroupDeviceModel.setDescription(device.getDescription());

                            return outputGroupDeviceModel;
                        }).collect(Collectors.toSet()));

                        return pushOutputGroupModel;
                    })
                    .collect(Collectors.toSet())
            );
        }

        // Logs both outcomes, since the Result may hold either a model or an error.
        log.debug("[getCompletePushPreset] returning '{}'", pushPresetModel);

        return pushPresetModel;
    }

    @Override
    public Result<PushRetention> getPushRetention() {
        log.debug("[getPushRetention] getting push retention");

        final Result<PushRetention> entity = this.repositoryProvider.lookup(PushRetentionRepository.class)
                .findFirstByOrderByCreateTimeAsc()
                .map(Result::success)
                .orElseGet(() -> Result.failure(net.dravevan.common.lang.Error.error(DataErrorCodes.ENTITY_NOT_FOUND, DataMessages.PUSH_RETENTION_NOT_FOUND.toString())));

        log.debug("[getPushRetention] returning = '{}'", entity);

        return entity;
    }

    /**
     * Hands the entity to the repository's save; nothing is returned, so callers do not get back
     * the instance that save returns.
     */
    @Override
    public void saveRetention(final @NonNull PushRetention retention) {
        log.debug("[saveRetention] saving = '{}'", retention);

        this.repositoryProvider.lookup(PushRetentionRepository.class).save(retention);
    }

    @Override
    @Transactional(readOnly = true)
    public Result<Page<OutputGroupDeviceForPresetProjection>> findOutputGroupDevicesForPreset(final OutputGroupDevicesForPresetGetCommand command) {
        log.debug("[findOutputGroupDevicesForPreset] command = '{}'", command);

        final List<OutputGroupDeviceForPresetProjection> outputGroupDeviceProjections = this.repositoryProvider
                .lookup(PushPresetRepository.class)
                .findOutputGroupDevicesForPreset(
                        command.getSearchText(),
                        command.getPageable(),
                        command.getPresetId(),
                        command.getAccountId()
                );

        // Page number and size come from the same pageable as the query. For example, a pageable
        // for page 2 of size 20 with a count of 45 gives Paginator(45, 2, 20).
        final Result<Page<OutputGroupDeviceForPresetProjection>> result = Result
                .success(new Page<>(
                        outputGroupDeviceProjections,
                        new Paginator(
                                countOutputGroupDevicesForPreset(OutputGroupDevicesForPresetCountCommand.builder()
                                        .presetId(command.getPresetId())
                                        .searchText(command.getSearchText())
                                        .accountId(command.getAccountId())
                                        .build()),
                                command.getPageable().getPageNumber(),
                                command.getPageable().getPageSize()
                        )
                ));

        log.debug("[findOutputGroupDevicesForPreset] returning '{}'", result);

        return result;
    }

    @Override
    @Transactional(readOnly = true)
    public long countOutputGroupDevicesForPreset(final OutputGroupDevicesForPresetCountCommand command) {
        log.debug("[countOutputGroupDevicesForPreset] command = '{}'", command);

        final long result = this.repositoryProvider.lookup(PushPresetRepository.class).countOutputGroupDevicesForPreset(
                command.getSearchText(), command.getPresetId(), command.getAccountId()
        );

        log.debug("[countOutputGroupDevicesForPreset] returning '{}'", result);

        return result;
    }

    /**
     * Returns an empty set when the preset id is unknown. This differs from
     * getAllPushOutputGroupTargets, which throws for an unknown id.
     */
    @Override
    @Transactional(readOnly = true)
    public Set<DeviceEntity> getAllPushTargets(final @NonNull Long pushPresetId) {

        return this.repositoryProvider.lookup(PushPresetRepository.class).findById(pushPresetId)
                .map(PushPresetEntity::retrieveAllPushTargets)
                .orElse(Collections.emptySet());
    }

    /**
     * Throws NotFoundException for an unknown output group id; otherwise it returns what the
     * entity's retrieveNonDeletedRealDevices gives.
     */
    @Override
    @Transactional(readOnly = true)
    public Set<DeviceEntity> getAllPushOutputGroupTargets(final @NonNull Long outputGroupId) throws NotFoundException {
        final PushOutputGroupEntity pushOutputGroup = this.repositoryProvider.lookup(PushOutputGroupRepository.class)
                .findById(outputGroupId).orElseThrow(() -> new NotFoundException("Push output group not found"));

        return pushOutputGroup.retrieveNonDeletedRealDevices();
    }

    /**
     * Returns the entity itself inside the repository's Optional, without mapping it to a model.
     */
    @Override
    @Transactional(readOnly = true)
    public Optional<PushPresetEntity> findPushPresetById(final @NonNull Long id) {
        return this.repositoryProvider.lookup(PushPresetRepository.class).findById(id);
    }

    /**
     * Looks up the preset that owns the given output group; the result is empty when the
     * repository finds none.
     */
    @Override
    @Transactional(readOnly = true)
    public Optional<PushPresetEntity> findPushPresetByOutputGroupId(final @NonNull Long outputGroupId) {
        return this.repositoryProvider.lookup(PushPresetRepository.class).findByPushOutputGroupId(outputGroupId);
    }

    /**
     * The principal is cast to CommandExecutor to obtain the account id, so any other Principal
     * type throws ClassCastException.
     */
    @Override
    @Transactional(readOnly = true)
    public Set<PushPresetPreviewProjection> getPresetPreviews(final @NonNull Principal principal) {
        log.debug("[getPresetPreviews] fetching previews");

        final Set<PushPresetPreviewProjection> presetPreviews = this.repositoryProvider
                .lookup(PushPresetRepository.class)
                .getPresetPreviews(((CommandExecutor) principal).getAccountId());

        // The guard avoids toArray and Arrays.toString on every call while debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug("[getPresetPreviews] '{}'", Arrays.toString(presetPreviews.toArray()));
        }

        return presetPreviews;
    }

    /**
     * The running job ids and the flag are passed unchanged to the database service together with
     * the search text, pageable and account id. The raw Set cast drops the generic type, so the
     * elements are not checked against CustomPushPresetProjection here.
     */
    @Override
    @Transactional(readOnly = true)
    public Set<CustomPushPresetProjection> getCustomPresetPreviews(@NonNull PushPresetPreviewListCommand command, List<Long> runningJobIds, boolean searchInRunningJobs) {
        log.debug("[getCustomPresetPreviews] fetching previews");

        final Set<CustomPushPresetProjection> presetPreviews = (Set) this.pushPresetDatabaseService
                .findCustomPresetPreviews(command.getSearchText(), command.getPageable(),
                        ((CommandExecutor) command.getPrincipal()).getAccountId(), runningJobIds, searchInRunningJobs)
                .getData();

        if (log.isDebugEnabled()) {
            log.debug("[getCustomPresetPreviews] '{}'", Arrays.toString(presetPreviews.toArray()));
        }

        return presetPreviews;
    }

    @Override
    public Optional<PushPresetPreviewProjection> getPresetPreview(
            final @NonNull Long pushPresetId,
            final @NonNull Principal principal) {
        log.debug("[getPresetPreview] fetching preview");

        final Optional<PushPresetPreviewProjection> presetPreview = this.repositoryProvider
                .lookup(PushPresetRepository.class)
                .getPresetPreview(pushPresetId, ((CommandExecutor) principal).getAccountId());

        if (log.isDebugEnabled()) {
            log.debug("[getPresetPreview] '{}'", presetPreview);
        }

        return presetPreview;
    }

    @Override
    public Optional<CustomPushPresetProjection> getCustomPresetPreview(
            final @NonNull Long pushPresetId,
            final String searchText,
            final @NonNull Principal principal) {
        log.debug("[getCustomPresetPreview] fetching preview");

        final Optional<CustomPushPresetProjection> presetPreview = this.repositoryProvider
                .lookup(PushPresetRepository.class)
                .getCustomPresetPreview(pushPresetId, searchText, ((CommandExecutor) principal).getAccountId());

        if (log.isDebugEnabled()) {
            log.debug("[getCustomPresetPreview] '{}'", presetPreview);
        }

        return presetPreview;
    }

    /**
     * Maps the entity to a model and returns empty for an unknown id; getClonePresetName turns
     * that empty result into NotFoundException.
     */
    @Override
    @Transactional(readOnly = true)
    public Optional<PushPresetModel> getPreset(final @NonNull Long pushPresetId) {
        log.debug("[getPreset] fetching preset with id '{}'", pushPresetId);

        final Optional<PushPresetModel> pushPresetModel = this.repositoryProvider
                .lookup(PushPresetRepository.class)
                .findById(pushPresetId)
                .map(preset -> this.mapper.map(preset, PushPresetModel.class));

        log.debug("[getPreset] '{}'", pushPresetModel);

        return pushPresetModel;
    }

    /**
     * Account-scoped through the CommandExecutor cast, like the preview methods.
     */
    @Override
    @Transactional(readOnly = true)
    public Optional<PushPresetDetailProjection> getPresetDetailProjection(
            final @NonNull Long pushPresetId,
            final @NonNull Principal principal) {
        log.debug("[getPresetDetailProjection] fetching preset with id '{}'", pushPresetId);

        final Optional<PushPresetDetailProjection> presetDetailProjection = this.repositoryProvider
                .lookup(PushPresetRepository.class)
                .getPresetDetailProjection(pushPresetId, ((CommandExecutor) principal).getAccountId());

        log.debug("[getPresetDetailProjection] '{}'", presetDetailProjection);

        return presetDetailProjection;
    }

    @Override
    public Optional<CustomPushPresetProjection> getCustomPresetDetailProjection(
            final @NonNull Long pushPresetId,
            final String searchText,
            final @NonNull Principal principal) {
        log.debug("[getCustomPresetDetailProjection] fetching preset with id '{}'", pushPresetId);

        final Optional<CustomPushPresetProjection> presetDetailProjection = this.repositoryProvider
                .lookup(PushPresetRepository.class)
                .getCustomPresetDetailProjection(pushPresetId, searchText, ((CommandExecutor) principal).getAccountId());

        log.debug("[getCustomPresetDetailProjection] '{}'", presetDetailProjection);

        return presetDetailProjection;
    }

    /**
     * Builds a new entity from the model, fills in the group, the advanced settings and the
     * resolved targets, saves it, and maps it back. Target lists that are null or empty are not
     * resolved, so they keep whatever the mapper copied.
     */
    @Override
    @Transactional
    public PushPresetModel save(final @NonNull PushPresetModel model) {
        log.debug("[save] push preset model = '{}'", model);

        final PushPresetEntity pushPreset = this.mapper.map(model, PushPresetEntity.class);
        // Each preset saved here is attached to the group with the earliest create time, whatever
        // the model says.
        pushPreset.setGroup(this.repositoryProvider.lookup(GroupRepository.class).findFirstByOrderByCreateTimeAsc());

        // Gives the preset a default advanced settings entity when the mapper produced none.
        if (Objects.isNull(pushPreset.getPushAdvancedSettings())) {
            pushPreset.setPushAdvancedSettings(new PushAdvancedSettingsEntity());
        }

        if (CollectionUtils.isNotEmpty(model.getDeviceTargets())) {
            // The model holds raw ids. They are wrapped as Identity, fetched together with their
            // zones, mapped to DeviceEntity and collected into a set that replaces the mapped
            // targets.
            final Set<DeviceEntity> deviceTargets = deviceDatabaseService.findAllByIdentityInAndFetchZone(
                    model.getDeviceTargets()
                            .stream()
                            .map(Identity::of)
                            .collect(Collectors.toList()))
                    .getData()
                    .map(deviceMapper::toEntity)
                    .toSet();

            pushPreset.setDeviceTargets(deviceTargets);
        }

        if (CollectionUtils.isNotEmpty(model.getTagTargets())) {
            final List<Identity> identities = model.getTagTargets()
                    .stream()
                    .map(Identity::of)
                    .collect(Collectors.toList());

            // The LinkedHashSet keeps the order in which the tag service returned the tags and
            // drops duplicates.
            final Set<TagEntity> tagTargets = new LinkedHashSet<>(
                    tagDatabaseService.findAllByIdentityIn(identities).getData().map(tagMapper::toEntity).getContent());
            pushPreset.setTagTargets(tagTargets);
        }

        // The value returned by save is not used; the result below is mapped from the pushPreset
        // instance that was passed in.
        this.repositoryProvider.lookup(PushPresetRepository.class).save(pushPreset);

        // Uses model.getClass() so the result has the same runtime type as the argument, even when
        // a subclass of PushPresetModel was passed.
        final PushPresetModel savedPushPresetModel = this.mapper.map(pushPreset, model.getClass());

        log.debug("[save] '{}'", savedPushPresetModel);

        return savedPushPresetModel;
    }

    /**
     * Copies only name, description, commands, the enable and configure mode flags, the schedule
     * and the default schedule flag; targets and advanced settings stay as stored. Returns the id
     * of the schedule the preset had before the call, or null.
     */
    @Override
    @Transactional
    public Long update(final @NonNull PushPresetModel pushPresetModel) throws NotFoundException {
        log.debug("[update] push preset model = '{}'", pushPresetModel);

        final PushPresetEntity pushPreset = this.repositoryProvider.lookup(PushPresetRepository.class)
                .findById(pushPresetModel.getIdentity().getId())
                .orElseThrow(() -> new NotFoundException(PUSH_PRESET_NOT_FOUND));

        pushPreset.setName(pushPresetModel.getName());
        pushPreset.setDescription(pushPresetModel.getDescription());
        pushPreset.setCommands(pushPresetModel.getCommands());
        pushPreset.setRequireEnableMode(pushPresetModel.getRequireEnableMode());
        pushPreset.setRequireConfigureMode(pushPresetModel.getRequireConfigureMode());

        // The old schedule is read before it is replaced so that its id can still be returned at
        // the end.
        ScheduleEntity oldSchedule = null;
        if (pushPreset.getSchedule() != null) {
            oldSchedule = this.repositoryProvider.lookup(ScheduleRepository.class)
                    .findById(pushPreset.getSchedule().getId());
        }

        // A null schedule id detaches the schedule. An unknown id throws NotFoundException before
        // save, at a point where the field changes above are already on the loaded entity.
        if (pushPresetModel.getScheduleId() != null) {
            final ScheduleEntity newSchedule = this.repositoryProvider.lookup(ScheduleRepository.class)
                    .findById(pushPresetModel.getScheduleId());

            if (Objects.isNull(newSchedule)) {
                throw new NotFoundException("Schedule not found");
            }

            pushPreset.setSchedule(newSchedule);
        } else {
            pushPreset.setSchedule(null);
        }

        pushPreset.setTrackDefaultSchedule(pushPresetModel.getTrackDefaultSchedule());

        this.repositoryProvider.lookup(PushPresetRepository.class).save(pushPreset);

        // For example, a preset on schedule 7 updated to schedule 9 returns 7; it also returns 7
        // when the schedule stays 7; a preset that had no schedule returns null, even if one is
        // set now.
        if (Objects.nonNull(oldSchedule)) {
            return oldSchedule.getId();
        } else {
            return null;
        }
    }

    /**
     * Copies every setting from the model onto the loaded entity, including the credential fields.
     * No save call is made here. An unknown id is only logged, with no exception, unlike the
     * preset update.
     */
    @Override
    @Transactional
    public void update(final @NonNull PushPresetAdvancedSettingsModel model) {
        log.debug("[update] push preset advanced settings model = '{}'", model);

        final Optional<PushAdvancedSettingsEntity> pushAdvancedSettingsOptional = this.repositoryProvider
                .lookup(PushAdvancedSettingsRepository.class).findById(model.getIdentity().getId());

        if (pushAdvancedSettingsOptional.isPresent()) {
            PushAdvancedSettingsEntity settings = pushAdvancedSettingsOptional.get();

            settings.setPromptMatchingMode(model.getPromptMatchingMode());
            settings.setOverrideTimeouts(model.getOverrideTimeouts());
            settings.setTimeout(model.getTimeout());
            settings.setOverrideCredentials(model.getOverrideCredentials());
            settings.setUsername(model.getUsername());
            settings.setPassword(model.getPassword());
            settings.setConfigurePassword(model.getConfigurePassword());
            settings.setEnablePassword(model.getEnablePassword());

            // This mapping exists only to feed the debug log below; its result is not returned.
            final PushPresetAdvancedSettingsModel savedPushPresetModel = this.mapper.map(settings, model.getClass());

            log.debug("[update] '{}'", savedPushPresetModel);
        } else {
            log.debug("[update] push preset advanced settings not found");
        }
    }

    /**
     * Returns the preset's schedule id, read before the delete, or null when it had none, so the
     * caller still has the id after the preset is gone.
     */
    @Override
    @Transactional
    public Long delete(final @NonNull Long pushPresetId) throws NotFoundException {
        log.debug("[delete] push preset ID = '{}'", pushPresetId);

        Long scheduleId = null;
        final PushPresetRepository pushPresetRepository = this.repositoryProvider.lookup(PushPresetRepository.class);

        final PushPresetEntity pushPreset = pushPresetRepository.findById(pushPresetId).orElseThrow(() -> new NotFoundException(PUSH_PRESET_NOT_FOUND));

        if (pushPreset.getSchedule() != null) {
            scheduleId = pushPreset.getSchedule().getId();
        }

        pushPresetRepository.delete(pushPreset);

        log.debug("[delete] push preset persistence delete finished");

        return scheduleId;
    }

    /**
     * findById on this repository returns the entity or null, which is why null is checked and
     * turned into NotFoundException rather than counting zero.
     */
    @Override
    @Transactional(readOnly = true)
    public int countScheduleUsage(final @NonNull Long scheduleId) throws NotFoundException {

        final PushPresetRepository pushPresetRepository = this.repositoryProvider.lookup(PushPresetRepository.class);

        final ScheduleEntity schedule = this.repositoryProvider.lookup(ScheduleRepository.class).findById(scheduleId);

        if (Objects.isNull(schedule)) {
            throw new NotFoundException("Schedule not found");
        }

        return pushPresetRepository.countAllBySchedule(schedule);
    }

    /**
     * Maps the stored settings to a model; the result is empty when the id is unknown.
     */
    @Override
    @Transactional(readOnly = true)
    public Optional<PushPresetAdvancedSettingsModel> getPushAdvancedSettings(
            final @NonNull Long pushAdvancedSettingsId) {
        log.debug("[getPushAdvancedSettings] fetching push advanced settings with id '{}'", pushAdvancedSettingsId);

        final Optional<PushPresetAdvancedSettingsModel> pushPresetAdvancedSettingsModel = this.repositoryProvider
                .lookup(PushAdvancedSettingsRepository.class)
                .findById(pushAdvancedSettingsId)
                .map(presetAdvancedSettings -> this.mapper.map(presetAdvancedSettings, PushPresetAdvancedSettingsModel.class));

        log.debug("[getPreset] '{}'", pushPresetAdvancedSettingsModel);

        return pushPresetAdvancedSettingsModel;
    }

    /**
     * Loads the preset, resolves the ids to device entities through the device service and mapper,
     * adds them with the entity's addDeviceTargets, then saves the preset.
     */
    @Override
    @Transactional
    public void addDeviceTargetsToPushPreset(final @NonNull Long pushPresetId, final @NonNull Set<Long> targetIds) throws NotFoundException {
        log.debug("[addDeviceTargetsToPushPreset] Adding '{}' device push target(s)", targetIds.size());
        final PushPresetRepository pushPresetRepository = this.repositoryProvider.lookup(PushPresetRepository.class);

        final PushPresetEntity pushPreset = pushPresetRepository.findById(pushPresetId).orElseThrow(() -> {
            log.trace(COULD_NOT_REMOVE_TARGETS, pushPresetId);
            return new NotFoundException(PUSH_PRESET_NOT_FOUND);
        });

        // Each raw id is wrapped as an Identity, which is the form the device service expects.
        final List<Identity> deviceIdentities = targetIds.stream().map(Identity::of).collect(Collectors.toList());

        final List<DeviceEntity> devices = deviceDatabaseService.findAllByIdentityIn(deviceIdentities).getData()
                .map(deviceMapper::toEntity).getContent();

        pushPreset.addDeviceTargets(devices);

        pushPresetRepository.save(pushPreset);

        log.debug("[addDeviceTargetsToPushPreset] device push target(s) added");
    }

    /**
     * Same flow as addDeviceTargetsToPushPreset, but for tags. Sets.newHashSet drops equal
     * entities before they are handed to addTagTargets.
     */
    @Override
    @Transactional
    public void addTagTargetsToPushPreset(final @NonNull Long pushPresetId, final @NonNull Set<Long> tagIds) throws NotFoundException {
        log.debug("[addTagTargetsToPushPreset] Adding '{}' device push tag target(s)", tagIds.size());
        final PushPresetRepository pushPresetRepository = this.repositoryProvider.lookup(PushPresetRepository.class);

        final PushPresetEntity pushPreset = pushPresetRepository.findById(pushPresetId).orElseThrow(() -> {
            log.trace(COULD_NOT_REMOVE_TARGETS, pushPresetId);
            return new NotFoundException(PUSH_PRESET_NOT_FOUND);
        });

        final List<Identity> tagIdentities = tagIds.stream().map(Identity::of).collect(Collectors.toList());

        Set<TagEntity> tagEntities = Sets.newHashSet(tagDatabaseService.findAllByIdentityIn(tagIdentities).getData()
                .map(tagMapper::toEntity).getContent());

        pushPreset.addTagTargets(tagEntities);

        pushPresetRepository.save(pushPreset);

        log.debug("[addTagTargetsToPushPreset] device push tag target(s) added");
    }

    /**
     * The raw ids go straight to the entity's removeDeviceTargets; no device lookup is done,
     * unlike when adding.
     */
    @Override
    @Transactional
    public void removeDeviceTargetsFromPreset(final @NonNull Long pushPresetId, final @NonNull Set<Long> targetIds) throws NotFoundException {
        log.debug("[removeDeviceTargetsFromPreset] Removing '{}' device push target(s)", targetIds.size());
        final PushPresetRepository pushPresetRepository = this.repositoryProvider.lookup(PushPresetRepository.class);

        final PushPresetEntity pushPreset = pushPresetRepository.findById(pushPresetId).orElseThrow(() -> {
            log.trace(COULD_NOT_REMOVE_TARGETS, pushPresetId);
            return new NotFoundException(PUSH_PRESET_NOT_FOUND);
        });

        pushPreset.removeDeviceTargets(targetIds);

        pushPresetRepository.save(pushPreset);

        log.debug("[removeDeviceTargetsFromPreset] device push target(s) removed");
    }

    /**
     * Same flow as removeDeviceTargetsFromPreset, using the entity's removeTagTargets.
     */
    @Override
    @Transactional
    public void removeTagTargetsFromPreset(final @NonNull Long pushPresetId, final @NonNull Set<Long> targetIds) throws NotFoundException {
        log.debug("[removeTagTargetsFromPreset] Removing '{}' device push tag target(s)", targetIds.size());
        final PushPresetRepository pushPresetRepository = this.repositoryProvider.lookup(PushPresetRepository.class);

        final PushPresetEntity pushPreset = pushPresetRepository.findById(pushPresetId).orElseThrow(() -> {
            log.trace(COULD_NOT_REMOVE_TARGETS, pushPresetId);
            return new NotFoundException(PUSH_PRESET_NOT_FOUND);
        });

        pushPreset.removeTagTargets(targetIds);

        pushPresetRepository.save(pushPreset);

        log.debug("[removeTagTargetsFromPreset] device push tag target(s) removed");
    }

    /**
     * Passes the output group id to the entity's configureOutputGroupDevicesAsPushTarget, then
     * saves. Only an unknown preset id is reported here.
     */
    @Override
    @Transactional
    public void setOutputGroupDevicesAsPushTarget(final @NonNull Long pushPresetId, final @NonNull Long outputGroupId) throws NotFoundException {
        log.debug("[setOutputGroupDevicesAsPushTarget] Setting '{}' output group devices as push target", outputGroupId);
        final PushPresetRepository pushPresetRepository = this.repositoryProvider.lookup(PushPresetRepository.class);

        final PushPresetEntity pushPreset = pushPresetRepository.findById(pushPresetId).orElseThrow(() -> {
            log.trace(COULD_NOT_REMOVE_TARGETS, pushPresetId);
            return new NotFoundException(PUSH_PRESET_NOT_FOUND);
        });

        pushPreset.configureOutputGroupDevicesAsPushTarget(outputGroupId);

        pushPresetRepository.save(pushPreset);

        log.debug("[setOutputGroupDevicesAsPushTarget] output group as a push target added");
    }

    /**
     * PushEntityFactory.copyPreset builds a new entity from the loaded preset under the given
     * name. The returned id is read from the entity that save returns, not from the copy passed
     * in.
     */
    @Override
    @Transactional
    public Long clonePushPreset(final @NonNull Long pushPresetId, final @NonNull String pushPresetName) throws NotFoundException {
        log.debug("[clonePushPreset] Cloning push preset with id = '{}'", pushPresetId);

        final PushPresetEntity pushPreset = this.repositoryProvider.lookup(PushPresetRepository.class)
                .findById(pushPresetId).orElseThrow(() -> new NotFoundException(PUSH_PRESET_NOT_FOUND));

        final PushPresetEntity presetToSave = PushEntityFactory.copyPreset(pushPreset, pushPresetName);

        // Persisting cloned preset
        final PushPresetEntity clonedPreset = this.repositoryProvider.lookup(PushPresetRepository.class)
                .save(presetToSave);

        log.debug("[clonePushPreset] cloned preset with id = '{}' saved", clonedPreset.getId());

        // Returning cloned preset's ID
        return clonedPreset.getId();
    }

    /**
     * Same as the two-argument clone, except that the output group id is also passed to
     * copyPreset.
     */
    @Override
    @Transactional
    public Long clonePushPreset(final @NonNull Long pushPresetId, final @NonNull String pushPresetName, final @NonNull Long outputGroupId) throws NotFoundException {
        log.debug("[clonePushPreset] Cloning push preset with id = '{}'", pushPresetId);

        final PushPresetEntity pushPreset = this.repositoryProvider.lookup(PushPresetRepository.class)
                .findById(pushPresetId).orElseThrow(() -> new NotFoundException(PUSH_PRESET_NOT_FOUND));

        final PushPresetEntity presetToSave = PushEntityFactory.copyPreset(pushPreset, pushPresetName, outputGroupId);

        // Persisting cloned preset
        final PushPresetEntity clonedPreset = this.repositoryProvider.lookup(PushPresetRepository.class)
                .save(presetToSave);

        log.debug("[clonePushPreset] cloned preset with id = '{}' saved", clonedPreset.getId());

        // Returning cloned preset's ID
        return clonedPreset.getId();
    }

    /**
     * Counts the group's devices that pass isRealDeviceNotDeleted and treats the rest as removed.
     * For example, 5 devices with 3 passing give a possible count of 3 and a removed count of 2.
     */
    @Override
    @Transactional(readOnly = true)
    public OutputGroupPossibleDeviceTargetsAnalyse analyse(final @NonNull Long outputGroupId) throws NotFoundException {
        log.debug("[analyse] getting possible device targets for output group = '{}'", outputGroupId);

        final PushOutputGroupEntity pushOutputGroup = this.repositoryProvider.lookup(PushOutputGroupRepository.class)
                .findById(outputGroupId).orElseThrow(() -> new NotFoundException("Push output group not found"));

        final long possibleDeviceTargetsCount = pushOutputGroup.getOutputGroupDevices().stream()
                .filter(OutputGroupDeviceEntity::isRealDeviceNotDeleted).count();
        final long removedDevicesCount = pushOutputGroup.getOutputGroupDevices().size() - possibleDeviceTargetsCount;

        final OutputGroupPossibleDeviceTargetsAnalyse analysis = OutputGroupPossibleDeviceTargetsAnalyse.builder()
                .possibleDeviceTargetsCount(possibleDeviceTargetsCount)
                .removedDevicesCount(removedDevicesCount)
                .build();

        log.debug("[analyse] '{}'", analysis);

        return analysis;
    }

    /**
     * Finds the first free copy name for a preset. The base name is stripped of its number, names
     * sharing that base are fetched, and then " (1)", " (2)" and so on are tried, switching to a
     * truncated "...(n)" form when the name would reach 32 characters. Throws NotFoundException
     * for an unknown id.
     */
    @Override
    @Transactional(readOnly = true)
    public String getClonePresetName(final @NonNull Long pushPresetId) throws NotFoundException {
        log.debug("[getClonePresetName] resolving clone name for presetId = '{}'", pushPresetId);

        final PushPresetModel preset = getPreset(pushPresetId).orElseThrow(() -> new NotFoundException("Push preset not found"));

        final String presetName = preset.getName();

        // The lookup key is the base name; for example, "Backup (2)" becomes "Backup" before the
        // repository is asked for derived names.
        final List<String> names = this.repositoryProvider.lookup(PushPresetRepository.class)
                .getDerivedPresetNames(removeNumberAnnotation(presetName));

        // The same 32 is used as a literal in removeNumberAnnotation.
        final int maxNameLength = 32;

        String workingName = presetName;

        // Group 1 is an optional "..." followed by a space and a parenthesised number at the end.
        // For example, "Backup (2)" gives group 1 " (2)", so workingName becomes "Backup";
        // "Backup" does not match and stays as it is.
        final Pattern pattern = Pattern.compile(".+((?:\\.\\.\\.)? \\(\\d+\\))$");
        Matcher matcher = pattern.matcher(workingName);

        if (matcher.matches()) {
            workingName = workingName.substring(0, workingName.length() - matcher.group(1).length());
        }

        // Tries (1), (2) and so on, and returns the first candidate not found in names.
        for (int i = 1; i < Integer.MAX_VALUE; i++) {

            final String nth = String.format("(%d)", i);

            // Chooses the truncated form when the plain candidate would be 32 or more characters
            // long. For example, a 29-character name plus "(1)" reaches 32, so it takes this
            // branch.
            if (maxNameLength <= workingName.length() + nth.length()) {

                String suffix = "..." + nth;
                // The candidate keeps workingName's length: for a 30-character name with "...(1)",
                // 24 characters are kept plus the 6-character suffix. This branch needs
                // workingName to be at least 32 minus nth's length, and nth is at most 12
                // characters, so workingName is at least 20 characters, which is longer than any
                // suffix (at most 15), and the substring index is never negative.
                String nameCandidate = workingName.substring(0, workingName.length() - suffix.length()) + suffix;

                if (!names.contains(nameCandidate)) {
                    return nameCandidate;
                }

            } else {
                // For example, "Backup" with i = 1 gives "Backup (1)"; if that is taken, "Backup
                // (2)" is tried next.
                String nameCandidate = workingName + " " + nth;
                if (!names.contains(nameCandidate)) {
                    return nameCandidate;
                }
            }
        }

        // Reached only if every number below Integer.MAX_VALUE gives a name that is already taken.
        return presetName;
    }

    /**
     * Expects findByIsDefaultIsTrue to return a schedule; if it returns null, getId throws
     * NullPointerException.
     */
    @Override
    public Long getDefaultScheduleId() {

        log.debug("[getDefaultScheduleId]");

        return this.repositoryProvider.lookup(ScheduleRepository.class).findByIsDefaultIsTrue().getId();
    }

    /**
     * Cuts a name down to the text before its number annotation, giving the base that
     * getClonePresetName uses to look up derived names.
     */
    private String removeNumberAnnotation(String name) {

        Pattern p1 = Pattern.compile("(\\.\\.\\.)?\\((\\d+)\\)");
        Matcher m = p1.matcher(name);

        int position;

        // find picks the first match anywhere in the name, not only at the end. For example, "A
        // (1) B" is cut to "A".
        if (m.find()) {

            position = m.start();

            // For a name of exactly 32 characters, the cut is measured from the end by the match
            // length. For example, a 32-character name ending in "...(1)" is cut at 26.
            if (name.length() == 32) {
                position = name.length() - m.group().length();
            }

        } else {

            // With no match, a name of exactly 32 characters loses its last ten characters; any
            // other length is kept whole.
            if (name.length() == 32) {
                position = name.length() - 10;
            } else {
                position = name.length();
            }
        }

        // trim removes the space left before the parenthesis, so "Backup " becomes "Backup".
        return name.substring(0, position).trim();
    }
}

/*
 * Stores, updates, deletes, looks up and filters CLI mode change password records, converting
 * between domain models and persistence entities with the ModelMapper. Saving rejects a record
 * equal to one already stored. Deletion resolves the given identities to stored ids, lets the
 * database service process the affected devices, and deletes only if that step succeeds. Filtering
 * runs in memory over all records, then sorts them by id and cuts out the requested page. Two
 * device methods read the earliest-created system settings record to decide which devices to
 * rediscover after passwords are added or removed.
 */
package net.dravevan._new.application.cli_mode_change_password.adapter.persistence.impl;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.DatabaseExceptionToResultConversionHandler;
import net.dravevan._new.application.CommandExecutor;
import net.dravevan._new.application.Page;
import net.dravevan._new.application.cli_mode_change_password.adapter.persistence.CliModeChangePasswordPersistence;
import net.dravevan._new.application.cli_mode_change_password.adapter.persistence.DeleteCliModeChangePasswordResponse;
import net.dravevan._new.application.cli_mode_change_password.domain.CliModeChangePasswordModel;
import net.dravevan._new.application.cli_mode_change_password.use_case.cli_list.CliModeChangePasswordListCommand;
import net.dravevan._new.infrastructure.rest.v2.data.api.Paginator;
import net.dravevan._new.application.Principal;
import net.dravevan.common.lang.DataErrorCodes;
import net.dravevan.common.lang.DataMessages;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.credentials.cli_password.CliModeChangePasswordRepository;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.system.settings.SystemSettingsRepository;
import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.system.SystemSettings;

import org.apache.commons.lang3.StringUtils;
import org.modelmapper.ModelMapper;
import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.spi.credentials.cli_password.CliModeChangePasswordDatabaseService;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;

import static net.dravevan.common.lang.Error.error;

@Slf4j
@Builder
public class CliModeChangePasswordPersistenceImpl implements CliModeChangePasswordPersistence {

    /**
     * Repositories are looked up by type inside each method rather than held as fields.
     */
    @NonNull
    private final RepositoryProvider repositoryProvider;
    /**
     * Used only by delete, for resolving identities, processing affected devices and removing
     * records.
     */
    @NonNull
    private final CliModeChangePasswordDatabaseService cliModeChangePasswordDatabaseService;
    /**
     * Copies fields between CliModeChangePasswordModel and CliModeChangePasswordEntity in both
     * directions.
     */
    @NonNull
    private final ModelMapper mapper;

    /**
     * Together with deviceMapper, used only by getDevicesForDiscoveryAfterRemoval to load devices
     * by id and turn them into DeviceEntity objects.
     */
    @NonNull
    private final DeviceDatabaseService deviceDatabaseService;
    @NonNull
    private final DeviceMapper deviceMapper;

    @Override
    @Transactional
    @DatabaseExceptionToResultConversionHandler
    public Result<CliModeChangePasswordModel> save(@NonNull CliModeChangePasswordModel cliModeChangePasswordModel) {
        log.debug("[save] cli mode change password model = '{}'", cliModeChangePasswordModel);
        CliModeChangePasswordEntity cliModeChangePassword = mapper.map(cliModeChangePasswordModel, CliModeChangePasswordEntity.class);

        CliModeChangePasswordRepository repository = repositoryProvider.lookup(CliModeChangePasswordRepository.class);

        // Every returned record is compared with the new entity through equals, so what counts as
        // a duplicate is decided by the entity's equals method.
        Set<CliModeChangePasswordEntity> allPasswords = repository.findAllWithBoundCounts();
        for (CliModeChangePasswordEntity password : allPasswords) {
            if (password.equals(cliModeChangePassword)) {
                // The first match ends the scan and returns ENTITY_ALREADY_EXISTS without saving
                // anything.
                Result<CliModeChangePasswordModel> result = Result.failure(error(DataErrorCodes.ENTITY_ALREADY_EXISTS, DataMessages.CLI_MODE_CHANGE_PASSWORD_ALREADY_EXISTS.toString()));

                log.debug("[save] returning = '{}'", result);
                return result;
            }
        }

        // The instance returned by save replaces the local one, so the model built below carries
        // any values the repository set while saving.
        cliModeChangePassword = repository.save(cliModeChangePassword);

        CliModeChangePasswordModel model = mapper.map(cliModeChangePassword, CliModeChangePasswordModel.class);

        log.debug("[save] returning = '{}'", model);
        return Result.success(model);
    }

    /**
     * Unlike save, no duplicate check is made; the mapped entity is saved and the incoming model
     * is returned as it was passed in.
     */
    @Override
    @Transactional
    @DatabaseExceptionToResultConversionHandler
    public Result<CliModeChangePasswordModel> update(@NonNull CliModeChangePasswordModel cliModeChangePasswordModel) {
        log.debug("[update] cli mode change password model = '{}'", cliModeChangePasswordModel);
        CliModeChangePasswordEntity cliModeChangePassword = mapper.map(cliModeChangePasswordModel, CliModeChangePasswordEntity.class);

        CliModeChangePasswordRepository repository = repositoryProvider.lookup(CliModeChangePasswordRepository.class);

        repository.save(cliModeChangePassword);

        log.debug("[update] returning = '{}'", cliModeChangePasswordModel);
        return Result.success(cliModeChangePasswordModel);
    }

    @Override
    @Transactional
    @DatabaseExceptionToResultConversionHandler
    public Result<DeleteCliModeChangePasswordResponse> delete(@NonNull List<Identity> identities, Principal principal) {
        log.debug("[delete] cli mode change password identities = '{}', principal = '{}'", identities, principal);
        // Stays null unless the principal is a CommandExecutor, so any other principal, or a null
        // one, passes a null account id to device processing.
        Long accountId = null;

        if (principal instanceof CommandExecutor) {
            accountId = ((CommandExecutor) principal).getAccountId();
        }

        // The HashSet drops repeated ids before they are reported and used for deletion.
        Set<Long> cliPasswordIdsToRemove = new HashSet<>(cliModeChangePasswordDatabaseService.findAllByIdentityIn(identities).getData());
        // Identities are rebuilt from the resolved ids, so the later calls work on these ids
        // rather than on the caller's list.
        List<Identity> cliIdentitiesToRemove = cliPasswordIdsToRemove.stream().map(Identity::of).collect(Collectors.toList());

        // Device processing runs before deletion; on failure nothing is deleted and its error is
        // passed on as the failure below.
        Result<Set<Long>> processAffectedDevicesResult = cliModeChangePasswordDatabaseService.processAffectedDevicesByCliModeChangePasswordsDeletion(cliIdentitiesToRemove, accountId);

        if (processAffectedDevicesResult.isSuccess()) {
            Set<Long> affectedDevices = processAffectedDevicesResult.get();

            cliModeChangePasswordDatabaseService.deleteAllByIdentityIn(cliIdentitiesToRemove);

            // The response carries both the affected device ids and the ids of the removed
            // passwords.
            Result<DeleteCliModeChangePasswordResponse> deleteResult = Result.success(
                    DeleteCliModeChangePasswordResponse.builder()
                            .affectedDevices(affectedDevices)
                            .affectedCliModeChangePasswords(cliPasswordIdsToRemove)
                            .build()
            );

            log.debug("[delete] returning '{}'", deleteResult);
            return deleteResult;
        }

        Result<DeleteCliModeChangePasswordResponse> result = Result.failure(processAffectedDevicesResult.error());

        log.debug("[delete] returning '{}'", result);
        return result;
    }

    @Override
    @Transactional(readOnly = true)
    @DatabaseExceptionToResultConversionHandler
    public Result<CliModeChangePasswordModel> findByIdentity(@NonNull Identity identity) {
        log.debug("[findByIdentity] identity = '{}'", identity);

        // An empty Optional from the repository becomes an ENTITY_NOT_FOUND failure instead of a
        // null model.
        Result<CliModeChangePasswordModel> result = repositoryProvider.lookup(CliModeChangePasswordRepository.class)
                .findByIdentity(identity)
                .map(cliModeChangePassword -> Result.success(mapper.map(cliModeChangePassword, CliModeChangePasswordModel.class)))
                .orElseGet(() -> Result.failure(error(DataErrorCodes.ENTITY_NOT_FOUND, DataMessages.CLI_MODE_CHANGE_PASSWORD_NOT_FOUND.toString())));

        log.debug("[findByIdentity] returning = '{}'", result);
        return result;
    }

    @Override
    @Transactional(readOnly = true)
    @DatabaseExceptionToResultConversionHandler
    public Result<Page<CliModeChangePasswordModel>> findCliModeChangePasswordsByFilter(@NonNull CliModeChangePasswordListCommand command) {
        log.debug("[findCliModeChangePasswordsByFilter] command = '{}'", command);

        // Every record is loaded and filtering happens in memory.
        Set<CliModeChangePasswordEntity> allCliPasswords = repositoryProvider.lookup(CliModeChangePasswordRepository.class).findAll();

        // A null passwords filter accepts every record. Otherwise, records with no password or in
        // high security mode never match, and a record matches when its password contains any
        // filter value, ignoring case. For example, the filter ["adm"] matches "Admin1". An empty
        // filter list matches nothing, because anyMatch on an empty stream is false.
        Predicate<CliModeChangePasswordEntity> passwordPredicate = cliPassword -> {
            if (Objects.isNull(command.getPasswords())) return true;
            else if (Objects.isNull(cliPassword.getPassword())) return false;
            else if (cliPassword.isHighSecurityMode()) return false;
            else {
                return command.getPasswords().stream().anyMatch(password -> StringUtils.containsIgnoreCase(cliPassword.getPassword(), password));
            }
        };

        // Same rule as the password filter: a null filter accepts all, a missing description never
        // matches, and any case-insensitive substring hit is enough.
        Predicate<CliModeChangePasswordEntity> descriptionPredicate = cliPassword -> {
            if (Objects.isNull(command.getDescriptions())) return true;
            else if (Objects.isNull(cliPassword.getDescription())) return false;
            else
                return command.getDescriptions().stream().anyMatch(description -> StringUtils.containsIgnoreCase(cliPassword.getDescription(), description));
        };


        // Both predicates must pass. Sorting by id ascending fixes the order before paging, since
        // the source is an unordered Set.
        List<CliModeChangePasswordModel> suitableCliPasswords = allCliPasswords.stream()
                .filter(passwordPredicate.and(descriptionPredicate))
                .sorted(Comparator.comparing(AbstractEntity::getId))
                .map(cliModeChangePassword -> mapper.map(cliModeChangePassword, CliModeChangePasswordModel.class))
                .collect(Collectors.toCollection(LinkedList::new));

        Result<Page<CliModeChangePasswordModel>> result = applyPaginationToResult(suitableCliPasswords, command.getPageable());

        log.debug("[findCredentialsByFilter] returning '{}'", result.get().getList());
        return result;
    }

    /**
     * Returns every undiscovered device only when the earliest-created settings record enables
     * discovery on credential addition. With no settings record, or the flag off, it returns an
     * empty success.
     */
    @Transactional(readOnly = true)
    @DatabaseExceptionToResultConversionHandler
    public Result<Set<DeviceEntity>> getDevicesForDiscoveryAfterAddition() {
        log.debug("[getDevicesForDiscoveryAfterAddition] method started");

        SystemSettingsRepository systemSettingsRepository = repositoryProvider.lookup(SystemSettingsRepository.class);
        SystemSettings settings = systemSettingsRepository.findFirstByOrderByCreateTimeAsc().orElse(null);

        if (settings != null && settings.isDiscoverUnDiscoveredWhenCredentialsAdded()) {

            DeviceRepository deviceRepository = repositoryProvider.lookup(DeviceRepository.class);
            Set<DeviceEntity> allUndiscoveredDevices = deviceRepository.findAllUndiscoveredDevices();

            log.debug("[getDevicesForDiscoveryAfterAddition] returning '{}'", allUndiscoveredDevices);
            return Result.success(allUndiscoveredDevices);

        } else {
            log.debug("[getDevicesForDiscoveryAfterAddition] no devices for discovery found");
            return Result.success(Collections.emptySet());
        }
    }

    /**
     * Looks up the given device ids and maps them to entities only when the earliest-created
     * settings record enables rediscovery on credential removal; otherwise it returns an empty
     * success without touching the devices.
     */
    @Transactional(readOnly = true)
    @DatabaseExceptionToResultConversionHandler
    public Result<Set<DeviceEntity>> getDevicesForDiscoveryAfterRemoval(@NonNull Set<Long> deviceIds) {
        log.debug("[getDevicesForDiscoveryAfterRemoval] device ids = '{}'", deviceIds);

        SystemSettingsRepository systemSettingsRepository = repositoryProvider.lookup(SystemSettingsRepository.class);
        SystemSettings systemSettings = systemSettingsRepository.findFirstByOrderByCreateTimeAsc().orElse(null);

        if (systemSettings != null && systemSettings.isReDiscoverAffectedWhenCredentialsRemoved()) {

            Set<DeviceEntity> affectedDevices = deviceDatabaseService.findAllByIdentityIn(
                    deviceIds.stream().map(Identity::of).collect(Collectors.toList())
            ).getData().stream().map(deviceMapper::toEntity).collect(Collectors.toSet());

            log.debug("[getDevicesForDiscoveryAfterRemoval] devices '{}'", affectedDevices);
            return Result.success(affectedDevices);

        } else {
            log.debug("[getDevicesForDiscoveryAfterRemoval] no affected devices found");
            return Result.success(Collections.emptySet());
        }
    }

    /**
     * Cuts the sorted list to one page and attaches a Paginator built from the full list size, so
     * callers get the total count alongside a single page.
     */
    private Result<Page<CliModeChangePasswordModel>> applyPaginationToResult(
            List<CliModeChangePasswordModel> resultList,
            Pageable pageable
    ) {
        if (Objects.nonNull(pageable)) {
            List<CliModeChangePasswordModel> pagedResults;
            // Example: with 25 results, page 2 of size 10 has offset 20, so it gets subList(20,
            // min(30, 25)), which holds five items. Page 3 has offset 30, which is not below 25,
            // so it gets an empty list.
            if (pageable.getOffset() < resultList.size()) {
                // When the page size equals the list length, the whole list is used without
                // slicing.
                if (pageable.getPageSize() == resultList.size()) {
                    pagedResults = resultList;
                } else {
                    // subList returns a view backed by resultList, and the Math.min bound keeps
                    // the end index inside the list on the last page.
                    pagedResults = resultList.subList(
                            (int) pageable.getOffset(),
                            Math.min((int) pageable.getOffset() + pageable.getPageSize(), resultList.size())
                    );
                }
            } else pagedResults = Collections.emptyList();

            return Result.success(new Page<>(
                    pagedResults,
                    new Paginator(resultList.size(), pageable.getPageNumber(), pageable.getPageSize())
            ));
        } else {
            // Without a pageable the whole list is one page numbered 0. For example, 7 results
            // give Paginator(7, 0, 7).
            return Result.success(new Page<>(resultList, new Paginator(resultList.size(), 0, resultList.size())));
        }
    }
}

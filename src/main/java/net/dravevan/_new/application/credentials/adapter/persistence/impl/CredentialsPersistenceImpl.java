/*
 * Adapts credential storage for the credentials use cases: it deletes, saves, updates and looks up
 * device credentials, and it decides which devices should be discovered after credentials are
 * removed or added. Deletion goes through the credential and usage database services in a fixed
 * order. It first resolves which ids can really be removed, then processes the affected devices,
 * then deletes usage rows and finally the credentials. Saving, updating and lookups go through
 * repositories fetched from the repository provider, with ModelMapper converting between models
 * and entities. Filtering and paging of the credentials list happen in memory after all
 * credentials are loaded.
 */
package net.dravevan._new.application.credentials.adapter.persistence.impl;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.DatabaseExceptionToResultConversionHandler;
import net.dravevan._new.application.CommandExecutor;
import net.dravevan._new.application.Page;
import net.dravevan._new.application.credentials.adapter.persistence.CredentialsPersistence;
import net.dravevan._new.application.credentials.adapter.persistence.response.DeleteCredentialsPersistenceResponse;
import net.dravevan._new.application.credentials.domain.CredentialsModel;
import net.dravevan._new.application.credentials.use_case.credentials_list.CredentialsListCommand;
import net.dravevan._new.infrastructure.rest.v2.data.api.Paginator;
import net.dravevan._new.application.Principal;
import net.dravevan.common.lang.DataErrorCodes;
import net.dravevan.common.lang.DataMessages;
import net.dravevan.common.lang.Error;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.credentials.device_credentials.DeviceCredentialRepository;
import net.dravevan.data.repository.credentials.device_credentials.RemainingAndToRemoveCredentialsResponse;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.system.settings.SystemSettingsRepository;
import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.system.SystemSettings;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.modelmapper.ModelMapper;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.spi.credentials.DeviceCredentialDatabaseService;
import software.pritanor.dravevan.persistence.spi.credentials.deivce_credentials_usage.DeviceCredentialUsageDatabaseService;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@Slf4j
public class CredentialsPersistenceImpl implements CredentialsPersistence {
    @NonNull
    private final DeviceCredentialUsageDatabaseService deviceCredentialUsageDatabaseService;
    @NonNull
    private final DeviceCredentialDatabaseService deviceCredentialDatabaseService;
    @NonNull
    private final RepositoryProvider repositoryProvider;
    @NonNull
    private final ModelMapper mapper;
    @NonNull
    private final DeviceMapper deviceMapper;
    @NonNull
    private final DeviceDatabaseService deviceDatabaseService;

    /**
     * Returns an empty success when nothing can be removed. Returns a failure when the removal
     * would leave no credentials at all. Otherwise it deletes the credentials and reports both the
     * affected device ids and the removed credential ids.
     */
    @Override
    @Transactional
    @DatabaseExceptionToResultConversionHandler
    public Result<DeleteCredentialsPersistenceResponse> delete(@NonNull final List<Identity> credentialsIds, final Principal principal) {
        log.debug("[delete] credential identities = '{}', principal = '{}'", credentialsIds, principal);

        //getting a list of credentials that are effectively going to be removed
        RemainingAndToRemoveCredentialsResponse remainingAndToRemoveCredentials = deviceCredentialDatabaseService.getRemainingAndToRemoveCredentials(credentialsIds).getData();

        // When the service reports no ids to remove, nothing is touched and the response carries
        // no affected devices or credentials.
        if (CollectionUtils.isEmpty(remainingAndToRemoveCredentials.getActualIdsToRemove())) {
            Result<DeleteCredentialsPersistenceResponse> result = Result.success(DeleteCredentialsPersistenceResponse.builder().build());

            logDebug(result);

            return result;
        }

        // Refuses the whole request rather than deleting part of it. For example, if 3 credentials
        // exist and all 3 are requested, the remaining count is 0 and ENTITY_UNREMOVABLE is
        // returned.
        if (remainingAndToRemoveCredentials.getRemainingCount() == 0) {
            Result<DeleteCredentialsPersistenceResponse> result = Result.failure(Error.error(DataErrorCodes.ENTITY_UNREMOVABLE, DataMessages.REMOVE_LAST_DEVICE_CREDENTIALS.toString()));

            logDebug(result);

            return result;
        }

        // The account id stays null unless the principal is a CommandExecutor. A null principal
        // also leaves it null, because instanceof is false for null.
        Long accountId = null;
        if (principal instanceof CommandExecutor) {
            accountId = ((CommandExecutor) principal).getAccountId();
        }

        //effectively removed credentials
        Set<Long> actualIdsToRemove = remainingAndToRemoveCredentials.getActualIdsToRemove();
        // Built from the set the service resolved, not from the caller's list. Requested ids that
        // the service did not report are therefore never deleted, and repeated ids appear only
        // once.
        List<Identity> actualIdentitiesToRemove = actualIdsToRemove.stream().map(Identity::of).collect(Collectors.toList());

        // Affected devices are processed before any row is deleted. If this step fails, no
        // deletion happens and its error is returned unchanged further down.
        Result<List<Long>> processAffectedDevicesResult = deviceCredentialDatabaseService.processAffectedDevicesByDeviceCredentialsDeletion(actualIdentitiesToRemove, accountId);

        if (processAffectedDevicesResult.isSuccess()) {
            // Copying into a HashSet collapses any device id that the service reports more than
            // once.
            final Set<Long> affectedDevices = new HashSet<>(processAffectedDevicesResult.get());

            // Usage rows for the credentials are deleted first, then the credentials themselves,
            // both using the same resolved identities.
            deviceCredentialUsageDatabaseService.deleteAllByDeviceCredentialIdentityIn(actualIdentitiesToRemove);
            deviceCredentialDatabaseService.deleteAllByIdentityIn(actualIdentitiesToRemove);

            Result<DeleteCredentialsPersistenceResponse> successResult = Result.success(DeleteCredentialsPersistenceResponse.builder()
                    .affectedDevices(affectedDevices)
                    .affectedDeviceCredentials(actualIdsToRemove)
                    .build()
            );

            logDebug(successResult);

            return successResult;
        }

        // Reached only when processing the affected devices failed; the service's error is passed
        // on as is.
        Result<DeleteCredentialsPersistenceResponse> result = Result.failure(processAffectedDevicesResult.error());

        logDebug(result);

        return result;
    }

    /**
     * Reads the earliest-created settings row. If there is no such row, or re-discovery on removal
     * is switched off, it returns an empty set without loading any device. Otherwise it loads the
     * given devices and maps them to entities.
     */
    @Override
    @Transactional(readOnly = true)
    @DatabaseExceptionToResultConversionHandler
    public Result<Set<DeviceEntity>> getDevicesForDiscoveryAfterRemoval(@NonNull final Set<Long> deviceIds) {
        log.debug("[getDevicesForDiscoveryAfterRemoval] device ids = '{}'", deviceIds);

        SystemSettings systemSettings = repositoryProvider.lookup(SystemSettingsRepository.class).findFirstByOrderByCreateTimeAsc().orElse(null);

        if (systemSettings != null && systemSettings.isReDiscoverAffectedWhenCredentialsRemoved()) {
            // Device ids are wrapped as identities for the lookup, and the results are mapped back
            // to entities through the device mapper. Collecting into a set drops duplicates.
            Set<DeviceEntity> affectedDevices = deviceDatabaseService.findAllByIdentityIn(deviceIds.stream().map(Identity::of).collect(Collectors.toList())).getData().stream().map(deviceMapper::toEntity).collect(Collectors.toSet());

            log.debug("[getDevicesForDiscoveryAfterRemoval] devices '{}'", affectedDevices);

            return Result.success(affectedDevices);
        }

        log.debug("[getDevicesForDiscoveryAfterRemoval] no affected devices found");

        return Result.success(Collections.emptySet());
    }

    /**
     * Uses the same earliest settings row as the removal case. When discovery on addition is
     * enabled, it returns every undiscovered device, whichever credentials were added.
     */
    @Override
    @Transactional(readOnly = true)
    @DatabaseExceptionToResultConversionHandler
    public Result<Set<DeviceEntity>> getDevicesForDiscoveryAfterAddition() {
        log.debug("[getDevicesForDiscoveryAfterAddition] method started");

        SystemSettings settings = repositoryProvider.lookup(SystemSettingsRepository.class).findFirstByOrderByCreateTimeAsc().orElse(null);

        if (settings != null && settings.isDiscoverUnDiscoveredWhenCredentialsAdded()) {
            Set<DeviceEntity> allUndiscoveredDevices = repositoryProvider.lookup(DeviceRepository.class).findAllUndiscoveredDevices();

            log.debug("[getDevicesForDiscoveryAfterAddition] returning '{}'", allUndiscoveredDevices);

            return Result.success(allUndiscoveredDevices);
        }

        log.debug("[getDevicesForDiscoveryAfterAddition] no devices for discovery found");

        return Result.success(Collections.emptySet());
    }

    /**
     * Rejects the model with ENTITY_ALREADY_EXISTS if the mapped entity equals any stored
     * credential. Equality is whatever DeviceCredentialEntity.equals defines. The check is a
     * linear scan over all stored credentials.
     */
    @Override
    @Transactional
    @DatabaseExceptionToResultConversionHandler
    public Result<CredentialsModel> save(@NonNull final CredentialsModel credentialsModel) {
        log.debug("[save] credentials model = '{}'", credentialsModel);

        DeviceCredentialEntity deviceCredential = mapper.map(credentialsModel, DeviceCredentialEntity.class);

        Set<DeviceCredentialEntity> deviceCredentials = repositoryProvider.lookup(DeviceCredentialRepository.class)
                .findAllWithUsageAndBoundCounts();

        if (CollectionUtils.isNotEmpty(deviceCredentials)) {
            for (DeviceCredentialEntity credential : deviceCredentials) {
                if (deviceCredential.equals(credential)) {
                    Result<CredentialsModel> result = Result.failure(Error.error(DataErrorCodes.ENTITY_ALREADY_EXISTS, DataMessages.CREDENTIALS_ALREADY_EXIST.toString()));
                    log.debug("[save] returning = '{}'", result);

                    return result;
                }
            }
        }


        // The entity returned by save replaces the mapped one, so values assigned during saving
        // reach the result. Mapping back to the input's runtime class keeps the caller's model
        // subtype.
        deviceCredential = repositoryProvider.lookup(DeviceCredentialRepository.class).save(deviceCredential);
        CredentialsModel savedCredentialsModel = mapper.map(deviceCredential, credentialsModel.getClass());

        log.debug("[save] returning = '{}'", savedCredentialsModel);

        return Result.success(savedCredentialsModel);
    }

    /**
     * Saves the mapped entity but returns the model it was given, not the stored state. Nothing
     * here checks that the credential already exists.
     */
    @Override
    @Transactional
    @DatabaseExceptionToResultConversionHandler
    public Result<CredentialsModel> update(@NonNull final CredentialsModel credentialsModel) {
        log.debug("[update] credentials model = '{}'", credentialsModel);

        DeviceCredentialEntity deviceCredential = mapper.map(credentialsModel, DeviceCredentialEntity.class);

        repositoryProvider.lookup(DeviceCredentialRepository.class).save(deviceCredential);

        log.debug("[update] returning = '{}'", credentialsModel);

        return Result.success(credentialsModel);
    }

    /**
     * Returns a failure with ENTITY_NOT_FOUND when the repository has no credential with that
     * identity, instead of returning null.
     */
    @Override
    @Transactional(readOnly = true)
    @DatabaseExceptionToResultConversionHandler
    public Result<CredentialsModel> findByIdentity(@NonNull final Identity credentialIdentity) {
        log.debug("[findByIdentity] identity = '{}'", credentialIdentity);

       Result<CredentialsModel> result = repositoryProvider.lookup(DeviceCredentialRepository.class).findByIdentity(credentialIdentity)
                .map(deviceCredential -> Result.success(mapper.map(deviceCredential, CredentialsModel.class)))
                .orElseGet(() -> Result.failure(Error.error(DataErrorCodes.ENTITY_NOT_FOUND, DataMessages.CREDENTIALS_NOT_FOUND.toString())));

        log.debug("[findByIdentity] returning = '{}'", result);

        return result;
    }

    /**
     * Loads every credential, keeps those that match all three optional filters, sorts them by id
     * and maps them to models. It then cuts out the requested page.
     */
    @Override
    @Transactional(readOnly = true)
    @DatabaseExceptionToResultConversionHandler
    public Result<Page<CredentialsModel>> findCredentialsByFilter(@NonNull final CredentialsListCommand command) {
        log.debug("[findCredentialsByFilter] command = '{}'", command);

        Collection<DeviceCredentialEntity> credentials = repositoryProvider.lookup(DeviceCredentialRepository.class).findAllWithUsageAndBoundCounts();

        // A null names list means no filtering by name. A credential without a username never
        // matches an active name filter. Any single name that is a case-insensitive substring is
        // enough, so "adm" matches "Admin". A non-null empty list matches nothing, since anyMatch
        // over no elements is false.
        Predicate<DeviceCredentialEntity> usernamePredicate = dc -> {
            if (Objects.isNull(command.getNames())) {
                return true;
            } else {
                if (Objects.isNull(dc.getUsername())) {
                    return false;
                } else {
                    return command.getNames().stream().anyMatch(name -> StringUtils.containsIgnoreCase(dc.getUsername(), name));
                }
            }
        };

        // Same rules as the username filter, with one addition. Credentials in high security mode
        // never match a password filter, even when their stored password would.
        Predicate<DeviceCredentialEntity> passwordPredicate = dc -> {
            if (Objects.isNull(command.getPasswords())) {
                return true;
            } else {
                if (Objects.isNull(dc.getPassword()) || dc.isHighSecurityMode()) {
                    return false;
                } else {
                    return command.getPasswords().stream().anyMatch(password -> StringUtils.containsIgnoreCase(dc.getPassword(), password));
                }
            }
        };

        // Same rules as the username filter, applied to the description.
        Predicate<DeviceCredentialEntity> descriptionPredicate = dc -> {
            if (Objects.isNull(command.getDescriptions())) {
                return true;
            } else {
                if (Objects.isNull(dc.getDescription())) {
                    return false;
                } else {
                    return command.getDescriptions().stream().anyMatch(description -> StringUtils.containsIgnoreCase(dc.getDescription(), description));
                }
            }
        };

        // Sorting by id keeps the page order stable between calls. The LinkedList is only
        // collected here and then cut by subList.
        List<CredentialsModel> suitableCredentials = credentials.stream()
                .filter(usernamePredicate.and(passwordPredicate).and(descriptionPredicate))
                .sorted(Comparator.comparing(AbstractEntity::getId))
                .map(deviceCredential -> mapper.map(deviceCredential, CredentialsModel.class))
                .collect(Collectors.toCollection(LinkedList::new));

        List<CredentialsModel> pagedCredentials;
        // An offset at or past the match count gives an empty page. For example, with 25 matches,
        // page size 10 and offset 20, the page is subList(20, min(30, 25)), which holds 5 items.
        if ((int) command.getPageable().getOffset() < suitableCredentials.size()) {
            if (command.getPageable().getPageSize() == suitableCredentials.size()) {
                pagedCredentials = suitableCredentials;
            } else {
                pagedCredentials = suitableCredentials.subList((int) command.getPageable().getOffset(), Math.min((int) command.getPageable().getOffset() + command.getPageable().getPageSize(), suitableCredentials.size()));
            }
        } else {
            pagedCredentials = Collections.emptyList();
        }

        // The paginator receives the total match count, not the page length, together with the
        // requested page number and size.
        Result<Page<CredentialsModel>> result = Result.success(new Page<>(pagedCredentials, new Paginator(suitableCredentials.size(), command.getPageable().getPageNumber(), command.getPageable().getPageSize())));

        log.debug("[findCredentialsByFilter] returning '{}'", result.get().getList());

        return result;
    }

    /**
     * Shared by every exit of delete, so each returned result is logged under the same "[delete]"
     * tag.
     */
    private void logDebug(Result<DeleteCredentialsPersistenceResponse> result) {
        log.debug("[delete] returning '{}'", result);
    }
}

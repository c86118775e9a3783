/*
 * Manages device login credentials and CLI mode change passwords: it pages, counts and searches
 * them, lists the devices linked to one, adds passwords and deletes them. Plain lookups are handed
 * to repositories obtained from the RepositoryProvider. The IncludePasswords variants instead load
 * every row with its counts and then filter, sort and slice the page in memory, so password text
 * can take part in the search. Save and delete publish an EntitySetChangeEvent and, depending on
 * the oldest SystemSettings row, schedule asynchronous discovery through TxSynchronization after
 * commit. Deletion unbinds the passwords from affected devices and removes those devices'
 * connections before it deletes the passwords.
 */
package net.dravevan.service.priv.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.TxSynchronization;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.utils.DbUtils;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.credentials.cli_password.CliModeChangePasswordRepository;
import net.dravevan.data.repository.credentials.device_credentials.DeviceCredentialRepository;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.device.DevicesUpdateRequest;
import net.dravevan.data.repository.system.settings.SystemSettingsRepository;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.data.schema.device.DeviceConnectionEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.system.SystemSettings;
import net.dravevan.dto.CliModeChangePasswordInfo;
import net.dravevan.dto.DeviceCredentialInfo;
import net.dravevan.service.priv.PrivateCredentialService;
import net.dravevan.service.tag.PrivateTagService;
import net.dravevan.system.service.impl.DiscoveryBackupService;
import net.dravevan.unsorted.event.EntitySetChangeEvent;
import net.dravevan.unsorted.event.EntitySetOperation;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;
import software.pritanor.dravevan.persistence.spi.device.device_connection.DeviceConnectionDatabaseService;

/**
 * Collaborators are final non-null fields, set once by the package-private constructor or by the
 * nested builder. The only other instance state is the monitor used by save.
 */
@Slf4j
public class PrivateCredentialServiceImpl implements PrivateCredentialService {

    /**
     * Monitor that makes concurrent save calls on this instance run their duplicate check and
     * insert one after another. The empty Object array is used only as a lock object.
     */
    private final Object lock = new Object[]{};

    /**
     * Receives the ADD event from save and the REMOVE event from delete, each tagged with the
     * acting user.
     */
    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    /**
     * Used by delete to check that the caller's account can reach every device affected by the
     * passwords being removed.
     */
    @NonNull
    private final PrivateTagService privateTagService;

    /**
     * Runs asynchronous discovery for the device sets that the two runDiscovery helpers schedule
     * after commit.
     */
    @NonNull
    private final DiscoveryBackupService discoveryBackupService;

    /**
     * Source of every repository this class queries; each method looks up the repository it needs
     * at call time instead of keeping it in a field.
     */
    @NonNull
    private final RepositoryProvider repositoryProvider;

    /**
     * Used only by delete, to remove connection records of the devices affected by the deleted
     * passwords.
     */
    @NonNull
    private final DeviceConnectionDatabaseService deviceConnectionDatabaseService;

    /**
     * Used by delete to find the devices that reference the passwords and to clear their enable
     * and configure bindings.
     */
    @NonNull
    private final DeviceDatabaseService deviceDatabaseService;

    /**
     * Converts the device records returned by deviceDatabaseService into DeviceEntity, so they can
     * be passed to the tag access check and compared with bound passwords.
     */
    @NonNull
    private final DeviceMapper deviceMapper;

    /**
     * Lets the repository do both the paging and the search. A null or empty search returns the
     * unfiltered page; any other text is converted by DbUtils.toSearchString before the query.
     */
    @Override
    public List<DeviceCredentialEntity> pageCredentials(String searchText, @NonNull Pageable pageable) {
        return (searchText == null || searchText.isEmpty())
                ? repositoryProvider.lookup(DeviceCredentialRepository.class).pageDeviceCredentials(pageable)
                : repositoryProvider.lookup(DeviceCredentialRepository.class).pageDeviceCredentials(
                        DbUtils.toSearchString(searchText), pageable);
    }

    /**
     * Uses the same null-or-empty test and the same search conversion as pageCredentials, so the
     * total it returns is counted over the same rows that method pages.
     */
    @Override
    public long countCredentials(String searchText) {
        return (searchText == null || searchText.isEmpty())
                ? repositoryProvider.lookup(DeviceCredentialRepository.class).count()
                : repositoryProvider.lookup(DeviceCredentialRepository.class).count(DbUtils.toSearchString(searchText));
    }

    /**
     * Loads every credential with its usage and bound counts, keeps those accepted by
     * credentialsBooleanFilter, sorts them by at most one requested property and cuts out the
     * requested page, all in memory. The cost therefore grows with the whole table, not with the
     * page size.
     */
    @Override
    public List<DeviceCredentialEntity> pageCredentialsIncludePasswords(String searchText, @NonNull Pageable pageable) {
        // The pageable is not passed here; the full set is fetched and paging happens further
        // down.
        Collection<DeviceCredentialEntity> dcs =
                repositoryProvider.lookup(DeviceCredentialRepository.class).findAllWithUsageAndBoundCounts();
        List<DeviceCredentialEntity> filteredDcs;
        if (Objects.isNull(searchText) || searchText.isEmpty()) {
            // Copied into a list owned by this method, so the later sort and subList work on a
            // list no other code holds.
            filteredDcs = new ArrayList<>(dcs);
        }
        else {
            Collection<DeviceCredentialEntity> filtered = dcs.stream().filter((dc) -> this.credentialsBooleanFilter(dc, searchText)).collect(
                    Collectors.toList());
            filteredDcs = new ArrayList<>(filtered);
        }
        // Only the first property in this chain that the Sort names is applied, and further orders
        // in the Sort are ignored. If the Sort names none of these properties, the list keeps the
        // repository's order. String keys compare ignoring case, with nulls first when ascending
        // and nulls last when descending.
        Comparator<DeviceCredentialEntity> comparator;
        if (Objects.nonNull(pageable.getSort().getOrderFor("username"))) {
            if ((Objects.requireNonNull(pageable.getSort().getOrderFor("username"))).isAscending()) {
                // Ascending: null usernames come first, then the rest in case-insensitive order,
                // so "alice" and "Bob" sort as alice, Bob.
                comparator = Comparator.comparing(DeviceCredentialEntity::getUsername, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));
            }
            else {
                // Descending reverses only the non-null comparison and moves nulls to the end,
                // rather than reversing the whole ascending comparator.
                comparator =
                        Comparator.comparing(DeviceCredentialEntity::getUsername, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER.reversed()));
            }

            filteredDcs.sort(comparator);
        }
        else if (Objects.nonNull(pageable.getSort().getOrderFor("password"))) {
            if ((Objects.requireNonNull(pageable.getSort().getOrderFor("password"))).isAscending()) {
                comparator = Comparator.comparing(DeviceCredentialEntity::getPassword, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));
            }
            else {
                comparator =
                        Comparator.comparing(DeviceCredentialEntity::getPassword, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER.reversed()));
            }

            filteredDcs.sort(comparator);
        }
        else if (Objects.nonNull(pageable.getSort().getOrderFor("sshKey"))) {
            if ((Objects.requireNonNull(pageable.getSort().getOrderFor("sshKey"))).isAscending()) {
                comparator = Comparator.comparing(DeviceCredentialEntity::getSshKey, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));
            }
            else {
                comparator =
                        Comparator.comparing(DeviceCredentialEntity::getSshKey, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER.reversed()));
            }

            filteredDcs.sort(comparator);
        }
        else if (Objects.nonNull(pageable.getSort().getOrderFor("description"))) {
            if ((Objects.requireNonNull(pageable.getSort().getOrderFor("description"))).isAscending()) {
                comparator = Comparator.comparing(DeviceCredentialEntity::getDescription, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));
            }
            else {
                comparator =
                        Comparator.comparing(DeviceCredentialEntity::getDescription, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER.reversed()));
            }

            filteredDcs.sort(comparator);
        }
        else if (Objects.nonNull(pageable.getSort().getOrderFor("type"))) {
            if ((Objects.requireNonNull(pageable.getSort().getOrderFor("type"))).isAscending()) {
                // Sorts by the string from getType().getUiValue(), compared ignoring case, rather
                // than by the type object itself.
                comparator =
                        Comparator.comparing(c -> c.getType().getUiValue(), Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));
            }
            else {
                comparator =
                        Comparator.comparing(c -> c.getType().getUiValue(), Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER.reversed()));
            }

            filteredDcs.sort(comparator);
        }
        else if (Objects.nonNull(pageable.getSort().getOrderFor("boundCount"))) {
            // Numeric keys are ascending by default and the comparator is reversed only when the
            // order is explicitly descending.
            comparator = Comparator.comparingInt(DeviceCredentialEntity::getBoundCount);
            if ((Objects.requireNonNull(pageable.getSort().getOrderFor("boundCount"))).isDescending()) {
                comparator = comparator.reversed();
            }

            filteredDcs.sort(comparator);
        }
        else if (Objects.nonNull(pageable.getSort().getOrderFor("usedByCount"))) {
            comparator = Comparator.comparingInt(DeviceCredentialEntity::getUsedByCount);
            if ((Objects.requireNonNull(pageable.getSort().getOrderFor("usedByCount"))).isDescending()) {
                comparator = comparator.reversed();
            }

            filteredDcs.sort(comparator);
        }
        else if (Objects.nonNull(pageable.getSort().getOrderFor("id"))) {
            // Sorts by the id as a long, ascending unless the order is descending.
            comparator = Comparator.comparingLong(DeviceCredentialEntity::getId);
            if ((Objects.requireNonNull(pageable.getSort().getOrderFor("id"))).isDescending()) {
                comparator = comparator.reversed();
            }

            filteredDcs.sort(comparator);
        }

        // Page numbers are zero-based, so page 2 with size 10 starts at index 20. When that index
        // is past the last element, the page is empty: 20 items occupy indices 0 to 19, so page 2
        // returns an empty list.
        int startIndex = pageable.getPageNumber() * pageable.getPageSize();
        if (filteredDcs.size() - 1 < startIndex) {
            return Collections.emptyList();
        }

        // Exclusive end index. Both branches give (page + 1) * size, including page 0, and the
        // value is clamped to the list size below. Example: 25 items, page 2, size 10 give start
        // 20 and end 30, clamped to 25, so five items are returned.
        int endIndex =
                ((pageable.getPageNumber() == 0) ? pageable.getPageSize() : (pageable.getPageNumber() + 1) * pageable.getPageSize());
        if (filteredDcs.size() < endIndex) {
            endIndex = filteredDcs.size();
        }

        // Returns a subList view over the local sorted list rather than a copy; changes made
        // through the view write through to that list.
        List<DeviceCredentialEntity> finalDcs = filteredDcs.subList(startIndex, endIndex);
        log.debug("Returning '{}'", finalDcs);
        return finalDcs;
    }

    /**
     * An empty search counts through the repository. Otherwise the method loads all rows and
     * counts those accepted by credentialsBooleanFilter, so the total agrees with the filter used
     * by pageCredentialsIncludePasswords.
     */
    @Override
    public long countCredentialsIncludePasswords(String searchText) {
        if (Objects.isNull(searchText) || searchText.isEmpty()) {
            return repositoryProvider.lookup(DeviceCredentialRepository.class).count();
        }

        Collection<DeviceCredentialEntity> dcs =
                repositoryProvider.lookup(DeviceCredentialRepository.class).findAllWithUsageAndBoundCounts();
        // The search text is not converted here, because credentialsBooleanFilter matches it as a
        // plain case-insensitive substring.
        return dcs.stream().filter((dc) -> this.credentialsBooleanFilter(dc, searchText)).count();
    }

    /**
     * Repository-side paging of CLI mode change passwords, with the same null-or-empty search rule
     * and DbUtils conversion as pageCredentials.
     */
    @Override
    public List<CliModeChangePasswordEntity> pageCliModePasswords(String searchText, @NonNull Pageable pageable) {
        return (searchText == null || searchText.isEmpty())
                ? repositoryProvider.lookup(CliModeChangePasswordRepository.class).pageCliModeChangePasswords(pageable)
                : repositoryProvider.lookup(CliModeChangePasswordRepository.class).pageCliModeChangePasswords(
                        DbUtils.toSearchString(searchText), pageable);
    }

    /**
     * Counts with the same branches as pageCliModePasswords, so the count and the page cover the
     * same rows.
     */
    @Override
    public long countCliModePasswords(String searchText) {
        return (searchText == null || searchText.isEmpty())
                ? repositoryProvider.lookup(CliModeChangePasswordRepository.class).count()
                : repositoryProvider.lookup(CliModeChangePasswordRepository.class).count(DbUtils.toSearchString(searchText));
    }

    /**
     * Same in-memory filter, sort and slice as pageCredentialsIncludePasswords, applied to CLI
     * mode change passwords and filtered by cliModeChangePasswordsBooleanFilter.
     */
    @Override
    public List<CliModeChangePasswordEntity> pageCliModePasswordsIncludePasswords(String searchText, @NonNull Pageable pageable) {
        // Loads every row with its bound counts; the pageable is applied later, in memory.
        Collection<CliModeChangePasswordEntity> dcs =
                repositoryProvider.lookup(CliModeChangePasswordRepository.class).findAllWithBoundCounts();
        List<CliModeChangePasswordEntity> filteredDcs;
        if (Objects.isNull(searchText) || searchText.isEmpty()) {
            filteredDcs = new ArrayList<>(dcs);
        }
        else {
            Collection<CliModeChangePasswordEntity> filtered = dcs.stream()
                    .filter((cli) -> this.cliModeChangePasswordsBooleanFilter(cli, searchText))
                    .collect(Collectors.toList());
            filteredDcs = new ArrayList<>(filtered);
        }

        Comparator<CliModeChangePasswordEntity> comparator;
        // Only the first listed property found in the Sort is applied; if none is found, the
        // repository order is kept.
        if (Objects.nonNull(pageable.getSort().getOrderFor("password"))) {
            // Compares passwords ignoring case with nulls first. For descending, the whole
            // comparator is reversed, which also moves the nulls to the end.
            comparator = Comparator.comparing(CliModeChangePasswordEntity::getPassword, Comparator.nullsFirst(String::compareToIgnoreCase));
            if ((Objects.requireNonNull(pageable.getSort().getOrderFor("password"))).isDescending()) {
                comparator = comparator.reversed();
            }

            filteredDcs.sort(comparator);
        }
        else if (Objects.nonNull(pageable.getSort().getOrderFor("description"))) {
            // Description uses natural String order, which is case-sensitive, unlike the password
            // sort above.
            comparator = Comparator.comparing(CliModeChangePasswordEntity::getDescription, Comparator.nullsFirst(Comparator.naturalOrder()));
            if ((Objects.requireNonNull(pageable.getSort().getOrderFor("description"))).isDescending()) {
                comparator = comparator.reversed();
            }

            filteredDcs.sort(comparator);
        }
        else if (Objects.nonNull(pageable.getSort().getOrderFor("usedAsEnable"))) {
            // The usage and bound counts are longs, compared numerically and reversed only for a
            // descending order.
            comparator = Comparator.comparingLong(CliModeChangePasswordEntity::getUsedAsEnable);
            if ((Objects.requireNonNull(pageable.getSort().getOrderFor("usedAsEnable"))).isDescending()) {
                comparator = comparator.reversed();
            }

            filteredDcs.sort(comparator);
        }
        else if (Objects.nonNull(pageable.getSort().getOrderFor("usedAsConfigure"))) {
            comparator = Comparator.comparingLong(CliModeChangePasswordEntity::getUsedAsConfigure);
            if ((Objects.requireNonNull(pageable.getSort().getOrderFor("usedAsConfigure"))).isDescending()) {
                comparator = comparator.reversed();
            }

            filteredDcs.sort(comparator);
        }
        else if (Objects.nonNull(pageable.getSort().getOrderFor("boundAsEnable"))) {
            comparator = Comparator.comparingLong(CliModeChangePasswordEntity::getBoundAsEnable);
            if ((Objects.requireNonNull(pageable.getSort().getOrderFor("boundAsEnable"))).isDescending()) {
                comparator = comparator.reversed();
            }

            filteredDcs.sort(comparator);
        }
        else if (Objects.nonNull(pageable.getSort().getOrderFor("boundAsConfigure"))) {
            comparator = Comparator.comparingLong(CliModeChangePasswordEntity::getBoundAsConfigure);
            if ((Objects.requireNonNull(pageable.getSort().getOrderFor("boundAsConfigure"))).isDescending()) {
                comparator = comparator.reversed();
            }

            filteredDcs.sort(comparator);
        }

        // Same zero-based paging as pageCredentialsIncludePasswords: a start index past the last
        // element gives an empty list.
        int startIndex = pageable.getPageNumber() * pageable.getPageSize();
        if (filteredDcs.size() - 1 < startIndex) {
            return Collections.emptyList();
        }

        // The end is (page + 1) * size, clamped to the list size.
        int endIndex =
                ((pageable.getPageNumber() == 0) ? pageable.getPageSize() : (pageable.getPageNumber() + 1) * pageable.getPageSize());
        if (filteredDcs.size() < endIndex) {
            endIndex = filteredDcs.size();
        }

        // A view over the local list, not a copy.
        List<CliModeChangePasswordEntity> finalDcs = filteredDcs.subList(startIndex, endIndex);
        log.debug("Returning '{}'", finalDcs);
        return finalDcs;
    }

    /**
     * An empty search counts in the repository; otherwise the method counts in memory with the
     * same filter as pageCliModePasswordsIncludePasswords.
     */
    @Override
    public long countCliModePasswordsIncludePasswords(String searchText) {
        if (Objects.isNull(searchText) || searchText.isEmpty()) {
            return repositoryProvider.lookup(CliModeChangePasswordRepository.class).count();
        }

        Collection<CliModeChangePasswordEntity> dcs =
                repositoryProvider.lookup(CliModeChangePasswordRepository.class).findAllWithBoundCounts();
        return dcs.stream().filter((cli) -> this.cliModeChangePasswordsBooleanFilter(cli, searchText)).count();
    }

    /**
     * Counts the devices linked to the credential that belong to the user's account. With search
     * text, a separate repository query also matches the converted search string.
     */
    @Override
    public long countDevices(@NonNull DravevanUser dravevanUser, @NonNull DeviceCredentialEntity dc, String searchText) {
        return (searchText == null || searchText.isEmpty())
                ? repositoryProvider.lookup(DeviceRepository.class).countDevicesByTagAndByOwnerAndByDeviceCredential(
                dc, dravevanUser.getAccount())
                : repositoryProvider.lookup(DeviceRepository.class)
                        .countDevicesByTwoAttributesAndByTagAndByOwnerAndByDeviceCredential(dc,
                                dravevanUser.getAccount(), DbUtils.toSearchString(searchText));
    }

    /**
     * Maps each device on the page to address, description, managed flag and whether it has a
     * bound device credential. That flag is true when any credential is bound to the device, not
     * only dc.
     */
    @Override
    public List<DeviceCredentialInfo> pageDevicesByDeviceCredentials(@NonNull DravevanUser dravevanUser, @NonNull DeviceCredentialEntity dc, String searchString, @NonNull Pageable pageable) {
        List<DeviceEntity> devices;
        // A null or empty search selects the query without a text condition; other text goes
        // through DbUtils.toSearchString first.
        if (searchString == null || searchString.isEmpty()) {
            devices = repositoryProvider.lookup(DeviceRepository.class).pageDevicesByTagAndByOwnerAndByDeviceCredential(
                    dc, dravevanUser.getAccount(), pageable);
        } else {
            devices = repositoryProvider.lookup(DeviceRepository.class)
                    .pageDevicesByTwoAttributesAndByTagAndByOwnerAndByDeviceCredential(dc,
                            dravevanUser.getAccount(), DbUtils.toSearchString(searchString), pageable);
        }

        return devices.stream()
                .map(device -> DeviceCredentialInfo.builder()
                        .address(device.getAddress())
                        .description(device.getDescription())
                        .boundDeviceCredential(Objects.nonNull(device.getBoundDeviceCredential()))
                        .managed(device.isManaged())
                        .build()
                )
                .collect(Collectors.toList());
    }

    /**
     * Rejects a password equal to one already stored, then saves it, publishes an ADD event and
     * may schedule discovery of undiscovered devices. What counts as a duplicate is decided by the
     * entity's equals method.
     */
    @Override
    @Transactional
    public void save(@NonNull CliModeChangePasswordEntity cliModeChangePassword, @NonNull DravevanUser dravevanUser) throws ServiceException {
        // The whole check-then-insert runs under the instance monitor, so two save calls on this
        // instance never interleave their scan and insert.
        synchronized (lock) {
            // Logs only the password's length. A null password throws NullPointerException here,
            // before any repository call.
            log.info("Saving new cli mode change password {} characters long", cliModeChangePassword.getPassword().length());
            Collection<CliModeChangePasswordEntity> cliModeChangePasswords =
                    repositoryProvider.lookup(CliModeChangePasswordRepository.class).findAllWithBoundCounts();
            // Linear scan over every stored password. A match throws ServiceException before
            // anything is saved or published.
            for (CliModeChangePasswordEntity en : cliModeChangePasswords) {
                if (en.equals(cliModeChangePassword)) {
                    log.warn("cli mode change password already exists");
                    throw new ServiceException("cli mode change password already exists.");
                }
            }
            repositoryProvider.lookup(CliModeChangePasswordRepository.class).save(cliModeChangePassword);

            // Published right after the save, inside the method's transaction, while the discovery
            // scheduled below waits for commit.
            eventPublisher.publishEvent(
                    new EntitySetChangeEvent(CliModeChangePasswordEntity.class, EntitySetOperation.ADD, cliModeChangePassword).withUserInfo(
                            dravevanUser));

            // Uses the settings to decide whether undiscovered devices are rediscovered now that a
            // new password exists.
            runDiscoveryAfterCredentialsAdditionIfRequired();
        }
    }

    /**
     * Finds the devices that reference any of the passwords, checks access, unbinds the passwords,
     * drops those devices' connections, deletes the passwords, publishes REMOVE and may schedule
     * rediscovery. The order matters because devices must stop pointing at a password before it is
     * deleted.
     */
    @Override
    @Transactional
    public void delete(@NonNull Collection<CliModeChangePasswordEntity> cliModeChangePasswords, @NonNull DravevanUser dravevanUser) throws ServiceException {
        // Logs only the number of passwords, not their values.
        log.info("Deleting '{}' cli mode change password(s)", cliModeChangePasswords.size());
        // Devices whose enable and configure bindings must be cleared are gathered in two separate
        // lists, because each binding is updated by its own call.
        List<Identity> identitiesToUpdateEnPassword = new ArrayList<>();
        List<Identity> identitiesToUpdateConfPassword = new ArrayList<>();
        // Looks up devices by the passwords' ids, maps them to entities and collects them into a
        // set. This set drives the access check, the unbinding, the connection removal and the
        // rediscovery.
        Set<DeviceEntity> affectedDevices = deviceDatabaseService.findAllByCliModeChangePasswordIdentityIn(
                        cliModeChangePasswords.stream().map(password -> Identity.of(password.getId())).collect(Collectors.toList()))
                .getData()
                .map(deviceMapper::toEntity)
                .toSet();

        // The access check covers all affected devices together, so one device the account cannot
        // reach blocks the whole deletion before anything changes.
        if (!privateTagService.hasAccountAccessToDevices(dravevanUser.getAccount(), affectedDevices)) {
            throw new ServiceException("Sorry, you can't delete cli mode change passwords. They are used by devices you don't have access to.");
        }

        // When no device references the passwords, the unbinding and connection removal are
        // skipped and the method goes straight to deleting. Otherwise both bindings are cleared by
        // update requests that set the password to null, and connections are then removed for
        // every affected device by its identity.
        if (!affectedDevices.isEmpty()) {
            for (DeviceEntity d : affectedDevices) {
                // contains relies on the entity's equals. A device bound to the same deleted
                // password for both enable and configure is added to both lists.
                if (Objects.nonNull(d.getBoundEnablePassword()) && cliModeChangePasswords.contains(d.getBoundEnablePassword())) {
                    identitiesToUpdateEnPassword.add(Identity.of(d.getId(), d.getUuid()));
                }
                // Same test for the configure binding; a device that references a password only
                // through its connections lands in neither list.
                if (Objects.nonNull(d.getBoundConfigurePassword()) && cliModeChangePasswords.contains(d.getBoundConfigurePassword())) {
                    identitiesToUpdateConfPassword.add(Identity.of(d.getId(), d.getUuid()));
                }
            }

            //remove bind
            deviceDatabaseService.updateEnablePasswordByIdentityIn(
                    DevicesUpdateRequest.builder()
                            .enablePasswordUpdate(DevicesUpdateRequest.EnablePasswordUpdate.builder()
                                    .enablePassword(null)
                                    .build())
                            .build(),
                    identitiesToUpdateEnPassword);
            // Clears the configure binding with a null update, using its own identity list.
            deviceDatabaseService.updateConfigurePasswordByIdentityIn(
                    DevicesUpdateRequest.builder()
                            .configurePasswordUpdate(DevicesUpdateRequest.ConfigurePasswordUpdate.builder()
                                    .configurePassword(null)
                                    .build())
                            .build(),
                    identitiesToUpdateConfPassword);

            //remove connections
            deviceConnectionDatabaseService.deleteAllByDeviceIdentityIn(
                    affectedDevices.stream()
                            .map(device -> Identity.of(device.getId()))
                            .collect(Collectors.toList()));
        }

        // Runs after the unbinding above, once no device still holds a binding to these passwords.
        repositoryProvider.lookup(CliModeChangePasswordRepository.class).deleteAll(cliModeChangePasswords);

        // One REMOVE event carries the whole collection rather than one event per password.
        eventPublisher.publishEvent(new EntitySetChangeEvent(CliModeChangePasswordEntity.class, EntitySetOperation.REMOVE, cliModeChangePasswords).withUserInfo(dravevanUser));

        // Receives the affected-device set, so no rediscovery is scheduled when no device
        // referenced the passwords.
        runDiscoveryAfterCredentialsDeletionIfRequired(affectedDevices);
    }

    /**
     * Pages the account's devices linked to the password, optionally narrowed by search. For each
     * device it reports, separately for the enable and configure roles, whether the password is
     * bound and whether a connection uses it.
     */
    @Override
    @Transactional
    public List<CliModeChangePasswordInfo> pageDevicesByCliModeChangePassword(@NonNull DravevanUser user, @NonNull CliModeChangePasswordEntity cliModePassword, String searchString, @NonNull Pageable pageable) {
        // The searchless and search branches mirror those of countDevicesByCliModeChangePassword,
        // so page and count agree.
        List<DeviceEntity> devices;
        if (searchString == null || searchString.isEmpty()) {
            devices = repositoryProvider.lookup(DeviceRepository.class).pageDevicesByTagAndByOwnerAndByCliModeChangePassword(cliModePassword, user.getAccount(), pageable);
        } else {
            devices = repositoryProvider.lookup(DeviceRepository.class).pageDevicesByTwoAttributesAndByTagAndByOwnerAndByCliModeChangePassword(cliModePassword, user.getAccount(), DbUtils.toSearchString(searchString), pageable);
        }

        // Each device is resolved independently; the info reports address, managed flag and the
        // two usages.
        return devices
                .stream()
                .map(device -> getCliModeChangePasswordInfo(device, cliModePassword))
                .collect(Collectors.toList());
    }

    /**
     * Calls resolvePasswordUsage twice with the same password: once with the enable accessors and
     * once with the configure accessors.
     */
    private CliModeChangePasswordInfo getCliModeChangePasswordInfo(DeviceEntity device, CliModeChangePasswordEntity cliModeChangePassword) {
        CliModeChangePasswordInfo.PasswordUsage enPasswordUsage =
                resolvePasswordUsage(device, cliModeChangePassword, DeviceEntity::getBoundEnablePassword, DeviceConnectionEntity::getEnablePassword);

        CliModeChangePasswordInfo.PasswordUsage confPasswordUsage =
                resolvePasswordUsage(device, cliModeChangePassword, DeviceEntity::getBoundConfigurePassword, DeviceConnectionEntity::getConfigurePassword);

        return CliModeChangePasswordInfo.builder()
                .address(device.getAddress())
                .managed(device.isManaged())
                .enablePasswordUsage(enPasswordUsage)
                .configurePasswordUsage(confPasswordUsage)
                .build();
    }

    /**
     * Mode is BOUND when the device's bound password for this role equals the given one, otherwise
     * DISCOVERY. Used is YES when any connection carries it in the same role. Example: a device
     * bound to password A for enable, whose only connection uses A for configure, gets enable
     * BOUND with NO and configure DISCOVERY with YES.
     */
    private CliModeChangePasswordInfo.PasswordUsage resolvePasswordUsage(DeviceEntity device, CliModeChangePasswordEntity cliModeChangePassword,
                                                                         Function<DeviceEntity, CliModeChangePasswordEntity> boundCliModeChangePasswordResolver,
                                                                         Function<DeviceConnectionEntity, CliModeChangePasswordEntity> usedCliModeChangeResolver) {
        CliModeChangePasswordEntity boundCliModeChangePassword = boundCliModeChangePasswordResolver.apply(device);
        // Objects.equals treats a device with no bound password for this role as not equal, which
        // gives DISCOVERY.
        CliModeChangePasswordInfo.Mode mode = Objects.equals(boundCliModeChangePassword, cliModeChangePassword) ?
                CliModeChangePasswordInfo.Mode.BOUND : CliModeChangePasswordInfo.Mode.DISCOVERY;

        // findAny stops at the first matching connection. A device with no connections yields NO.
        CliModeChangePasswordInfo.Used used = device.getDeviceConnections().stream()
                .filter(dc -> Objects.equals(usedCliModeChangeResolver.apply(dc), cliModeChangePassword))
                .map(dc -> CliModeChangePasswordInfo.Used.YES)
                .findAny()
                .orElse(CliModeChangePasswordInfo.Used.NO);

        return CliModeChangePasswordInfo.PasswordUsage.builder()
                .mode(mode).used(used).build();
    }

    /**
     * The repository count is a long and is narrowed to int here; the branches match
     * pageDevicesByCliModeChangePassword.
     */
    @Override
    public int countDevicesByCliModeChangePassword(@NonNull DravevanUser dravevanUser, @NonNull CliModeChangePasswordEntity cliModeChangePassword, String searchText) {
        return (searchText == null || searchText.isEmpty())
                ? (int) repositoryProvider.lookup(DeviceRepository.class).countDevicesByTagAndByOwnerAndByCliModeChangePassword(
                cliModeChangePassword, dravevanUser.getAccount())
                : (int) repositoryProvider.lookup(DeviceRepository.class)
                        .countDevicesByTwoAttributesAndByTagAndByOwnerAndByCliModeChangePassword(
                                cliModeChangePassword,
                                dravevanUser.getAccount(), DbUtils.toSearchString(searchText));
    }

    /**
     * Reads the high security flag from the oldest SystemSettings row, chosen by ascending create
     * time.
     */
    @Override
    public boolean isHighSecurityMode() {
        SystemSettings settings = repositoryProvider.lookup(
                        SystemSettingsRepository.class)
                .findFirstByOrderByCreateTimeAsc()
                .orElse(null);

        return settings.isDeviceCredentialsHighSecurityMode();
    }

    /**
     * Acts only when a settings row exists and allows discovery of undiscovered devices when
     * credentials are added. The device set is read now, inside the transaction, and the
     * after-commit callback keeps that set.
     */
    private void runDiscoveryAfterCredentialsAdditionIfRequired() {
        SystemSettings settings =
                repositoryProvider.lookup(SystemSettingsRepository.class).findFirstByOrderByCreateTimeAsc().orElse(null);
        if (settings != null && settings.isDiscoverUnDiscoveredWhenCredentialsAdded()) {
            // An empty result schedules nothing.
            Set<DeviceEntity> undiscoveredDevices =
                    repositoryProvider.lookup(DeviceRepository.class).findAllUndiscoveredDevices();

            if (!undiscoveredDevices.isEmpty()) {
                // Discover the undiscovered devices only once the transaction is committed
                TxSynchronization.afterCommit(() -> discoveryBackupService.discoveryAsync(undiscoveredDevices));
            }
        }
    }

    /**
     * Skips the settings lookup entirely when no device was affected. Otherwise it rediscovers
     * exactly those devices after commit, if the oldest settings row asks for it.
     */
    private void runDiscoveryAfterCredentialsDeletionIfRequired(Set<DeviceEntity> devices) {
        if (!devices.isEmpty()) {
            SystemSettings systemSettings = repositoryProvider.lookup(SystemSettingsRepository.class)
                    .findFirstByOrderByCreateTimeAsc().orElse(null);
            if (systemSettings != null && systemSettings.isReDiscoverAffectedWhenCredentialsRemoved()) {
                // Re-discover the affected devices only once the transaction is committed
                TxSynchronization.afterCommit(() -> discoveryBackupService.discoveryAsync(devices));
            }
        }
    }

    /**
     * Matches the search text as a case-insensitive substring of the username, the description, or
     * the decimal bound and used-by counts. The password is also matched, but only when the
     * credential is not in high security mode. Example: search "3" matches a credential with
     * boundCount 13.
     */
    private boolean credentialsBooleanFilter(@NonNull DeviceCredentialEntity dc, @NonNull String searchText) {
        // Because && binds tighter than ||, the username null check guards only the username test,
        // and the password test has its own guard.
        boolean credentials = Objects.nonNull(dc.getUsername()) && StringUtils.containsIgnoreCase(dc.getUsername(), searchText) ||
                (!dc.isHighSecurityMode() &&
                        Objects.nonNull(dc.getPassword()) &&
                        StringUtils.containsIgnoreCase(dc.getPassword(), searchText));
        // A null description never matches.
        boolean description =
                Objects.nonNull(dc.getDescription()) && StringUtils.containsIgnoreCase(dc.getDescription(), searchText);
        // The counts are always searchable, so a digit-only search can match credentials whose
        // texts do not contain it.
        boolean counts = StringUtils.containsIgnoreCase(Integer.toString(dc.getBoundCount()), searchText) ||
                StringUtils.containsIgnoreCase(Integer.toString(dc.getUsedByCount()), searchText);
        return credentials || description || counts;
    }

    /**
     * Matches the search against the password, only outside high security mode, and against the
     * description and the four counts as decimals. Example: search "10" matches a password with
     * usedAsEnable 210.
     */
    private boolean cliModeChangePasswordsBooleanFilter(@NonNull CliModeChangePasswordEntity cli, @NonNull String searchText) {
        boolean password = !cli.isHighSecurityMode() && Objects.nonNull(cli.getPassword()) &&
                StringUtils.containsIgnoreCase(cli.getPassword(), searchText);
        boolean description =
                Objects.nonNull(cli.getDescription()) && StringUtils.containsIgnoreCase(cli.getDescription(), searchText);
        boolean used = StringUtils.containsIgnoreCase(Long.toString(cli.getUsedAsEnable()), searchText) ||
                StringUtils.containsIgnoreCase(Long.toString(cli.getUsedAsConfigure()), searchText);
        // The bound counts are matched in the same way as the usage counts above.
        boolean bound = StringUtils.containsIgnoreCase(Long.toString(cli.getBoundAsEnable()), searchText) ||
                StringUtils.containsIgnoreCase(Long.toString(cli.getBoundAsConfigure()), searchText);
        return password || description || used || bound;
    }


    /**
     * Rejects a null collaborator with a NullPointerException that names it, checking in parameter
     * order so the first null is the one reported. The constructor is package-private; callers
     * outside the package use builder().
     */
    PrivateCredentialServiceImpl(@NonNull final ApplicationEventPublisher eventPublisher, @NonNull final PrivateTagService privateTagService, @NonNull final DiscoveryBackupService discoveryBackupService, @NonNull final RepositoryProvider repositoryProvider, @NonNull final DeviceConnectionDatabaseService deviceConnectionDatabaseService, @NonNull final DeviceDatabaseService deviceDatabaseService, @NonNull final DeviceMapper deviceMapper) {
        if (eventPublisher == null) {
            throw new NullPointerException("eventPublisher is marked non-null but is null");
        } else if (privateTagService == null) {
            throw new NullPointerException("privateTagService is marked non-null but is null");
        } else if (discoveryBackupService == null) {
            throw new NullPointerException("discoveryBackupService is marked non-null but is null");
        } else if (repositoryProvider == null) {
            throw new NullPointerException("repositoryProvider is marked non-null but is null");
        } else if (deviceConnectionDatabaseService == null) {
            throw new NullPointerException("deviceConnectionDatabaseService is marked non-null but is null");
        } else if (deviceDatabaseService == null) {
            throw new NullPointerException("deviceDatabaseService is marked non-null but is null");
        } else if (deviceMapper == null) {
            throw new NullPointerException("deviceMapper is marked non-null but is null");
        } else {
            // Assigned only after every check has passed, so no instance exists with a missing
            // collaborator.
            this.eventPublisher = eventPublisher;
            this.privateTagService = privateTagService;
            this.discoveryBackupService = discoveryBackupService;
            this.repositoryProvider = repositoryProvider;
            this.deviceConnectionDatabaseService = deviceConnectionDatabaseService;
            this.deviceDatabaseService = deviceDatabaseService;
            this.deviceMapper = deviceMapper;
        }
    }

    /**
     * Returns a fresh builder with every collaborator unset.
     */
    public static PrivateCredentialServiceImpl.PrivateCredentialServiceImplBuilder builder() {
        return new PrivateCredentialServiceImpl.PrivateCredentialServiceImplBuilder();
    }

    /**
     * Collects the seven collaborators. Each setter rejects null at once, but a collaborator never
     * set stays null until build, where the constructor rejects it.
     */
    public static class PrivateCredentialServiceImplBuilder {
        private ApplicationEventPublisher eventPublisher;
        private PrivateTagService privateTagService;
        private DiscoveryBackupService discoveryBackupService;
        private RepositoryProvider repositoryProvider;
        private DeviceConnectionDatabaseService deviceConnectionDatabaseService;
        private DeviceDatabaseService deviceDatabaseService;
        private DeviceMapper deviceMapper;

        /**
         * Package-private; obtained through PrivateCredentialServiceImpl.builder().
         */
        PrivateCredentialServiceImplBuilder() {
        }

        /**
         * Each setter returns this, so calls chain, and calling one again replaces the earlier
         * value.
         */
        public PrivateCredentialServiceImpl.PrivateCredentialServiceImplBuilder eventPublisher(@NonNull final ApplicationEventPublisher eventPublisher) {
            if (eventPublisher == null) {
                throw new NullPointerException("eventPublisher is marked non-null but is null");
            } else {
                this.eventPublisher = eventPublisher;
                return this;
            }
        }

        public PrivateCredentialServiceImpl.PrivateCredentialServiceImplBuilder privateTagService(@NonNull final PrivateTagService privateTagService) {
            if (privateTagService == null) {
                throw new NullPointerException("privateTagService is marked non-null but is null");
            } else {
                this.privateTagService = privateTagService;
                return this;
            }
        }

        public PrivateCredentialServiceImpl.PrivateCredentialServiceImplBuilder discoveryBackupService(@NonNull final DiscoveryBackupService discoveryBackupService) {
            if (discoveryBackupService == null) {
                throw new NullPointerException("discoveryBackupService is marked non-null but is null");
            } else {
                this.discoveryBackupService = discoveryBackupService;
                return this;
            }
        }

        public PrivateCredentialServiceImpl.PrivateCredentialServiceImplBuilder repositoryProvider(@NonNull final RepositoryProvider repositoryProvider) {
            if (repositoryProvider == null) {
                throw new NullPointerException("repositoryProvider is marked non-null but is null");
            } else {
                this.repositoryProvider = repositoryProvider;
                return this;
            }
        }

        public PrivateCredentialServiceImpl.PrivateCredentialServiceImplBuilder deviceConnectionDatabaseService(@NonNull final DeviceConnectionDatabaseService deviceConnectionDatabaseService) {
            if (deviceConnectionDatabaseService == null) {
                throw new NullPointerException("deviceConnectionDatabaseService is marked non-null but is null");
            } else {
                this.deviceConnectionDatabaseService = deviceConnectionDatabaseService;
                return this;
            }
        }

        public PrivateCredentialServiceImpl.PrivateCredentialServiceImplBuilder deviceDatabaseService(@NonNull final DeviceDatabaseService deviceDatabaseService) {
            if (deviceDatabaseService == null) {
                throw new NullPointerException("deviceDatabaseService is marked non-null but is null");
            } else {
                this.deviceDatabaseService = deviceDatabaseService;
                return this;
            }
        }

        public PrivateCredentialServiceImpl.PrivateCredentialServiceImplBuilder deviceMapper(@NonNull final DeviceMapper deviceMapper) {
            if (deviceMapper == null) {
                throw new NullPointerException("deviceMapper is marked non-null but is null");
            } else {
                this.deviceMapper = deviceMapper;
                return this;
            }
        }

        /**
         * Passes every field to the constructor, which throws NullPointerException if any of them
         * was never set.
         */
        public PrivateCredentialServiceImpl build() {
            return new PrivateCredentialServiceImpl(this.eventPublisher, this.privateTagService, this.discoveryBackupService, this.repositoryProvider, this.deviceConnectionDatabaseService, this.deviceDatabaseService, this.deviceMapper);
        }

        /**
         * Shows each collaborator's toString, or null for any not yet set.
         */
        public String toString() {
            return "PrivateCredentialServiceImpl.PrivateCredentialServiceImplBuilder(eventPublisher=" + this.eventPublisher + ", privateTagService=" + this.privateTagService + ", discoveryBackupService=" + this.discoveryBackupService + ", repositoryProvider=" + this.repositoryProvider + ", deviceConnectionDatabaseService=" + this.deviceConnectionDatabaseService + ", deviceDatabaseService=" + this.deviceDatabaseService + ", deviceMapper=" + this.deviceMapper + ")";
        }
    }
}

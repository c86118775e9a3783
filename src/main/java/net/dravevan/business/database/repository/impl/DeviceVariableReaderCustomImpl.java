/*
 * Reads device rows through Querydsl to check variables, resolve device identifiers and decide
 * whether an account may reach given devices. Identifiers come in with either an id or an address
 * and zone. fetchMultipleDeviceIDIfExists resolves them in batch, filling in the id and
 * description on the caller's own objects, and returns those that matched no row.
 * hasAccessOnDevices runs that resolution first, then joins device tags and zone tags to the
 * account's tag links. fetchDeviceIDIfExists resolves a single identifier the same way, but with
 * exact matches.
 */
package net.dravevan.business.database.repository.impl;

import com.google.common.collect.Sets;
import com.querydsl.core.BooleanBuilder;
import com.querydsl.core.Tuple;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.jpa.JPQLQuery;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import lombok.NonNull;

import net.dravevan.business.database.repository.DeviceVariableRepository;
import net.dravevan.business.device.variables.data.DeviceVariableOperationResult;
import net.dravevan.dto.variable.DeviceIdentifier;
import net.dravevan.data.schema.device.DeviceVariableEntity;
import net.dravevan.schema.QDevice;
import net.dravevan.schema.QSystemAccountToTag;
import net.dravevan.schema.QTag;
import net.dravevan.schema.QZone;
import net.dravevan.schema.SystemAccount;
import net.dravevan.service.device.variable.dsl.IDeviceVariableQueryDSLUtils;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.jpa.repository.support.Querydsl;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;

/**
 * Devices variable reader method implementations
 */
public class DeviceVariableReaderCustomImpl extends QuerydslRepositorySupport
        implements DeviceVariableRepository.DeviceVariableReaderCustom {
    private static final Logger log = LoggerFactory.getLogger(DeviceVariableReaderCustomImpl.class);

    @PersistenceContext
    private EntityManager em;

    /**
     * Binds the support class to DeviceVariableEntity; getQuerydsl() returns null until Spring has
     * given the support class an entity manager, which is why each method wraps it in
     * requireNonNull.
     */
    public DeviceVariableReaderCustomImpl() {
        super(DeviceVariableEntity.class);
    }

    /**
     * Decides if all variables are present for multiple devices with one query. If all devices has the
     * supplied variables, then we know all of the devices has all the same variables. Using hasAllDeviceVariables.
     */
    @Override
    public boolean allVariablesArePresent(@NonNull final Collection<Long> deviceIds, @NonNull final Collection<String> variableKeys) {
        // Counts the matching devices and compares that count with the number of distinct ids.
        return Objects.requireNonNull(getQuerydsl()).createQuery()
                .select(QDevice.device.count().eq(Long.valueOf(deviceIds.stream().distinct().count())))
                .from(QDevice.device)
                .where(IDeviceVariableQueryDSLUtils.hasAllDeviceVariablesExpression(variableKeys))
                .where(QDevice.device.id.in(deviceIds))
                .fetchOne();
    }

    /**
     * Splits the input into identifiers with an id and identifiers without one, and runs at most
     * one query for each group. Each fetched row is matched back to an input by asPair(), and the
     * matched input gets the row's description and id. What stays unmatched is returned. For
     * example, with three inputs (id 7, plus two address and zone pairs) where the database knows
     * id 7 and one of the pairs, the result holds only the other pair.
     */
    @Override
    public Set<DeviceIdentifier> fetchMultipleDeviceIDIfExists(@NonNull final Collection<DeviceIdentifier> deviceIdentifiers) {
        final Querydsl querydsl = Objects.requireNonNull(getQuerydsl());

        final Set<Long> deviceIDsToFetch = new HashSet<>();
        final Set<DeviceIdentifier> devicesByAddressAndZoneToFetch = new HashSet<>();
        // Keyed by asPair(), so two inputs with the same pair keep only the last one; that one
        // alone gets updated or returned.
        final Map<Pair<String, String>, DeviceIdentifier> missingDeviceIdentifierMap = new HashMap<>();

        for (DeviceIdentifier deviceIdentifier : deviceIdentifiers) {
            // Every input starts out as missing and leaves the map only when a fetched row yields
            // the same pair.
            missingDeviceIdentifierMap.put(deviceIdentifier.asPair(), deviceIdentifier);

            // An identifier that carries an id is looked up by id alone, even if it also has an
            // address and zone.
            if (deviceIdentifier.getDeviceID().isPresent()) {
                deviceIDsToFetch.add(deviceIdentifier.getDeviceID().get());
            } else {
                devicesByAddressAndZoneToFetch.add(deviceIdentifier);
            }
        }

        final JPQLQuery<Tuple> queryByDeviceIDs = querydsl.createQuery()
                .select(QDevice.device.address, QDevice.device.zoneNumber, QDevice.device.description, QDevice.device.id)
                .from(QDevice.device)
                .where(QDevice.device.id.in(deviceIDsToFetch));

        final JPQLQuery<Tuple> queryByDeviceAddressAndZone = querydsl.createQuery()
                .select(QDevice.device.address, QDevice.device.zoneNumber, QDevice.device.description, QDevice.device.id)
                .from(QDevice.device);

        // One OR branch per identifier, each requiring both address and zone. Because like is
        // used, any % or _ in the supplied values acts as an SQL wildcard.
        BooleanBuilder addressesAndZonesBuilder = new BooleanBuilder();

        for (DeviceIdentifier identifier : devicesByAddressAndZoneToFetch) {
            addressesAndZonesBuilder.or(Expressions.allOf(
                    QDevice.device.address.like(identifier.getDeviceAddress()),
                    QDevice.device.zoneNumber.like(identifier.getDeviceZone())));
        }

        // With no address-based identifiers the builder holds no predicate; that query is then
        // never run, because of the emptiness check further down.
        queryByDeviceAddressAndZone.where(addressesAndZonesBuilder);

        final Set<DeviceIdentifier> allFetchedIdentifiers = new HashSet<>();

        // The id query runs only when at least one id was collected.
        if (!deviceIDsToFetch.isEmpty()) {
            final List<Tuple> fetchedDeviceIdentifiersById = queryByDeviceIDs.fetch();

            if (fetchedDeviceIdentifiersById != null) {
                allFetchedIdentifiers.addAll(devicesTupleToIdentifier(fetchedDeviceIdentifiersById));
                fetchedDeviceIdentifiersById.clear();
            }

            deviceIDsToFetch.clear();
        }

        if (!devicesByAddressAndZoneToFetch.isEmpty()) {
            final List<Tuple> fetchedDeviceIdentifiersByAddressAndZone = queryByDeviceAddressAndZone.fetch();
            if (fetchedDeviceIdentifiersByAddressAndZone != null) {
                allFetchedIdentifiers.addAll(devicesTupleToIdentifier(fetchedDeviceIdentifiersByAddressAndZone));
                fetchedDeviceIdentifiersByAddressAndZone.clear();
            }
            devicesByAddressAndZoneToFetch.clear();
        }

        // Several rows can map to the same pair, but remove() lets only the first one update the
        // input.
        for (DeviceIdentifier fetchedIdentifier : allFetchedIdentifiers) {
            final DeviceIdentifier identifier = missingDeviceIdentifierMap.remove(fetchedIdentifier.asPair());
            if (identifier == null) {
                continue;
            }

            // The description is set before the id check, and becomes an empty string when the row
            // has none.
            identifier.setDeviceDescription(fetchedIdentifier.getDeviceDescription().orElse(""));

            // A row without an id puts the input back under the same key, so it is still returned
            // as unrecognized even though its description has changed.
            if (!fetchedIdentifier.getDeviceID().isPresent()) {
                missingDeviceIdentifierMap.put(identifier.asPair(), identifier);
                continue;
            }

            identifier.setDeviceID(fetchedIdentifier.getDeviceID().get());
        }

        // Returns a new set built from the remaining map values.
        return Sets.newHashSet(missingDeviceIdentifierMap.values());
    }

    /**
     * Resolves one identifier in place. It prefers the id; otherwise it needs an exact match on
     * both address and zone. It returns true only when a row with a non-null id is found, and then
     * copies that id and the row's description onto the argument.
     */
    @Override
    public boolean fetchDeviceIDIfExists(@NonNull final DeviceIdentifier deviceIdentifier) {
        final Querydsl querydsl = Objects.requireNonNull(getQuerydsl());
        final JPQLQuery<Tuple> query;
        if (deviceIdentifier.getDeviceID().isPresent()) {
            query = querydsl.createQuery()
                    .select(QDevice.device.address, QDevice.device.zoneNumber, QDevice.device.description, QDevice.device.id)
                    .from(QDevice.device)
                    .where(QDevice.device.id.eq(deviceIdentifier.getDeviceID().get()));
        } else {
            query = querydsl.createQuery()
                    .select(QDevice.device.address, QDevice.device.zoneNumber, QDevice.device.description, QDevice.device.id)
                    .from(QDevice.device)
                    .where(
                            QDevice.device.address.eq(deviceIdentifier.getDeviceAddress())
                                    .and(QDevice.device.zoneNumber.eq(deviceIdentifier.getDeviceZone())));
        }

        // fetchOne throws when the match finds more than one device.
        final Tuple fetchedIdentifier = query.fetchOne();
        // No matching row means the device is unknown, and the argument is left unchanged.
        if (fetchedIdentifier == null) {
            return false;
        }

        // A row without an id counts as not found, so nothing is copied.
        if (fetchedIdentifier.get(QDevice.device.id) == null) {
            return false;
        }

        // The id is overwritten even when the lookup was by id, because the same value comes back.
        deviceIdentifier.setDeviceID(fetchedIdentifier.get(QDevice.device.id));
        deviceIdentifier.setDeviceDescription(fetchedIdentifier.get(QDevice.device.description));

        return true;
    }

    /**
     * Identifiers that resolve to no device are dropped before the check, so they end up neither
     * allowed nor denied. An account with no tag links passes at once. Otherwise every resolved
     * device id must be owned by the account or carry a tag, directly or through its zone, that is
     * linked to the account.
     */
    @Override
    /**
     * If user is not restricted, then he can access anything
     * If user is restricted, then he can only access devices he owns or whose tags (or zone tags) were added to him
     */
    public DeviceVariableOperationResult<Collection<DeviceIdentifier>> hasAccessOnDevices(@NonNull final SystemAccount account,
                                                                                          @NonNull final Collection<DeviceIdentifier> devices) {
        final Querydsl querydsl = Objects.requireNonNull(getQuerydsl());

        //remove unrecognized devices from search
        final Set<DeviceIdentifier> unrecognizedIdentifiers = fetchMultipleDeviceIDIfExists(devices);

        // Relies on DeviceIdentifier equality to spot the inputs that the resolution step reported
        // as unrecognized.
        final Set<DeviceIdentifier> queryingIdentifiers = devices.stream()
                .filter(deviceIdentifier -> !unrecognizedIdentifiers.contains(deviceIdentifier))
                .collect(Collectors.toSet());

        // Ids are read after the resolution step, which has already filled them in on the
        // recognized identifiers.
        final Set<Long> queryingDeviceIds = queryingIdentifiers.stream()
                .map(DeviceIdentifier::getDeviceID)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toSet());

        // Separate aliases let the device's tags and the zone's tags join the account-tag table as
        // two independent paths.
        final QTag tagOnDevice = new QTag("tagOnDevice");
        final QSystemAccountToTag accountToDeviceTag = new QSystemAccountToTag("accountToDeviceTag");

        final QZone zone = QZone.zone;
        final QTag tagOnZone = new QTag("tagOnZone");
        final QSystemAccountToTag accountToTagZone = new QSystemAccountToTag("accountToTagZone");
        final QSystemAccountToTag sat = QSystemAccountToTag.systemAccountToTag;

        // Counts this account's tag links; the count alone decides whether the account is
        // restricted.
        final Long tagsAppliedOnAccount = querydsl.createQuery().select(sat.count())
                .from(sat)
                .where(sat.account.id.eq(account.getId()))
                .fetchOne();

        // A null count is treated as zero, which makes the account unrestricted.
        final boolean isAccountTagged = tagsAppliedOnAccount != null && tagsAppliedOnAccount > 0L;

        if (!isAccountTagged) {
            //no tags = unrestricted user
            return DeviceVariableOperationResult.of(true);
        }

        // Left joins keep devices with no tags or no zone, so ownership alone can still grant
        // access. The join fan-out can repeat a device id, and the set built from the results
        // removes the repeats.
        final JPQLQuery<Long> query = querydsl.createQuery()
                .select(QDevice.device.id)
                .from(QDevice.device)
                .leftJoin(QDevice.device.tags, tagOnDevice)
                .leftJoin(accountToDeviceTag)
                .on(tagOnDevice.id.eq(accountToDeviceTag.tag.id))
                .leftJoin(QDevice.device.zone, zone)
                .leftJoin(zone.tags, tagOnZone)
                .leftJoin(accountToTagZone)
                .on(tagOnZone.id.eq(accountToTagZone.tag.id))
                .where(Expressions.allOf(
                                QDevice.device.id.in(queryingDeviceIds),
                                Expressions.anyOf(
                                        QDevice.device.owner.id.eq(account.getId()),
                                        Expressions.anyOf(
                                                accountToDeviceTag.account.id.eq(account.getId()),
                                                accountToTagZone.account.id.eq(account.getId())
                                        )
                                )
                        )
                );


        final Set<Long> accessAllowedDeviceIDs = Sets.newHashSet(query.fetch());

        // For example, querying ids {1, 2, 3} with allowed ids {1, 3} fails containsAll, and the
        // denied set becomes the identifier with id 2.
        final boolean userAccessingRestrictedDevice = !accessAllowedDeviceIDs.containsAll(queryingDeviceIds);

        if (userAccessingRestrictedDevice) {
            final Set<DeviceIdentifier> accessDeniedIdentifiers = queryingIdentifiers.stream()
                    .filter(identifier -> identifier.getDeviceID().isPresent())
                    .filter(identifier -> !accessAllowedDeviceIDs.contains(identifier.getDeviceID().get()))
                    .collect(Collectors.toSet());

            // The failure result carries a message naming the account together with the
            // identifiers whose ids were not allowed.
            return DeviceVariableOperationResult.of(false,
                    "User: " + account + "is trying to devices which is / are access restricted for him!", accessDeniedIdentifiers);
        }

        return DeviceVariableOperationResult.of(true);
    }

    /**
     * Collecting into a set collapses rows that map to equal identifiers.
     */
    private Collection<DeviceIdentifier> devicesTupleToIdentifier(@NonNull Collection<Tuple> deviceTuples) {
        return deviceTuples.stream()
                .map(this::deviceTupleToIdentifier)
                .collect(Collectors.toSet());
    }

    /**
     * Address and zone must be present or requireNonNull throws; description and id may be null
     * and pass through as they are.
     */
    private DeviceIdentifier deviceTupleToIdentifier(@NonNull Tuple deviceTuple) {
        return DeviceIdentifier.of(
                Objects.requireNonNull(deviceTuple.get(QDevice.device.address)),
                Objects.requireNonNull(deviceTuple.get(QDevice.device.zoneNumber)),
                deviceTuple.get(QDevice.device.description),
                deviceTuple.get(QDevice.device.id));
    }
}

/*
 * Manages device variables and resolves device identifiers with Querydsl, on top of Spring's
 * repository support. It deletes and reads variables by device ID or by address and zone patterns,
 * and checks that every listed device carries all required variable keys.
 * fetchMultipleDeviceIDIfExists calls separateIdentifiers, then addIdentifiersByDeviceIds and
 * addIdentifiersByAddressAndZone, then mapMissingIdentifiers; these share the lists and map it
 * creates, and the helpers fill, empty or prune them. The caller's identifier objects are updated
 * in place with the device ID and description they resolve to. hasAccessOnDevices builds on that
 * lookup and then decides tag- or owner-based access with isAccountTagged and
 * hasAccessOnDevicesQuery.
 */
package net.dravevan.data.repository.device.device_variable;

import static net.dravevan.data.schema.device.QDeviceEntity.deviceEntity;

import com.google.common.collect.Sets;
import com.querydsl.core.BooleanBuilder;
import com.querydsl.core.Tuple;
import com.querydsl.core.group.GroupBy;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.jpa.JPQLQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.RepositoryUtils;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.account.account_to_tag.QSystemAccountToTagEntity;
import net.dravevan.data.schema.device.DeviceVariableEntity;
import net.dravevan.data.schema.device.QDeviceVariableEntity;
import net.dravevan.data.schema.tag.QTagEntity;
import net.dravevan.data.schema.zone.QZoneEntity;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.data.jpa.repository.support.Querydsl;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Slf4j
public class DeviceVariableRepositoryDefaultImpl extends QuerydslRepositorySupport implements DeviceVariableRepositoryCustom {
    
    /**
     * Binding the support class to DeviceVariableEntity is what lets delete(...) and getQuerydsl()
     * work against that entity's persistence unit.
     */
    public DeviceVariableRepositoryDefaultImpl() {
        super(DeviceVariableEntity.class);
    }
    
    @Override
    @Transactional
    public long deleteAllByDeviceIdentityIn(@NonNull List<Identity> deviceIdentities) {
        final QDeviceVariableEntity deviceVariable = QDeviceVariableEntity.deviceVariableEntity;
        
        // Runs as a single bulk JPQL delete, so no entities are loaded; the returned long is the
        // number of rows removed.
        return delete(deviceVariable)
                .where(RepositoryUtils.toInPredicate(deviceIdentities, deviceVariable.deviceID))
                .execute();
    }
    
    @Override
    @Transactional
    public void deleteAllByDeviceId(@NonNull Long deviceID) {
        log.debug("[deleteAllByDeviceId] deviceIds = '{}'", deviceID);
        
        // Same bulk delete as the list variant, restricted to one device ID; the row count is only
        // logged, not returned.
        final var deleteClause = delete(QDeviceVariableEntity.deviceVariableEntity)
                .where(QDeviceVariableEntity.deviceVariableEntity.deviceID.eq(deviceID));
        
        final long result = deleteClause.execute();
        
        log.debug("[deleteAllByDeviceId] deleted '{}'", result);
    }
    
    @Override
    @Transactional(readOnly = true)
    public List<DeviceVariableEntity> getDeviceVariableEntitiesByDeviceId(@NonNull Long deviceID) {
        log.debug("[getDeviceVariableEntitiesByDevice_Id] device ids = '{}'", deviceID);
        
        QDeviceVariableEntity deviceVariableEntity = QDeviceVariableEntity.deviceVariableEntity;
        
        // getQuerydsl() is nullable until Spring injects the entity manager, so requireNonNull
        // turns a missing injection into an immediate NullPointerException.
        List<DeviceVariableEntity> result = Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(deviceVariableEntity)
                .from(deviceVariableEntity)
                .where(deviceVariableEntity.deviceID.eq(deviceID))
                .fetch();
        
        log.debug("[getDeviceVariableEntitiesByDevice_Id] returning '{}'", result);
        
        return result;
    }
    
    @Transactional(readOnly = true)
    @Override
    public List<DeviceVariableEntity> getDeviceVariableEntitiesByDeviceAddressAndDeviceZoneNumber(@NonNull String address, @NonNull String zone) {
        log.debug("[getDeviceVariableEntitiesByDevice_AddressAndDevice_ZoneNumber] address = '{}', zone = '{}'", address, zone);
        
        QDeviceVariableEntity deviceVariableEntity = QDeviceVariableEntity.deviceVariableEntity;
        
        List<DeviceVariableEntity> result = Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(deviceVariableEntity)
                .from(deviceVariableEntity)
                .where(deviceVariableEntity.device.address.like(address)
                        .and(deviceVariableEntity.device.zoneNumber.like(zone)))
                .fetch();
        
        log.debug("[getDeviceVariableEntitiesByDevice_AddressAndDevice_ZoneNumber] returning '{}'", result);
        
        return result;
    }
    
    @Transactional(readOnly = true)
    @Override
    public boolean allVariablesArePresent(@NonNull List<Identity> deviceIdentities, @NonNull Collection<String> variableKeys) {
        // The grouped map only has keys for devices that own at least one variable, so a device
        // with none simply has no entry. For example, identities with IDs 1, 1 and 2 give a
        // distinct count of 2; if only device 1 has variables the map size is 1 and the method
        // returns false.
        Map<Long, List<String>> result = getMapDeviceIdToVariableKey(deviceIdentities);
        
        // If result size is not total size, we did not fetch all variables for each device specified in deviceIdentities list
        if (result.size() < deviceIdentities.stream().map(Identity::getId).distinct().count()) {
            return false;
        }
        
        for (Map.Entry<Long, List<String>> entry : result.entrySet()) {
            // Each device's key list must contain every requested key; duplicate keys in the list
            // do not matter, and an empty variableKeys collection passes for every device that has
            // an entry.
            if (!entry.getValue().containsAll(variableKeys)) {
                return false;
            }
        }
        
        return true;
    }
    
    @Override
    @Transactional(readOnly = true)
    public Set<DeviceIdentifier> fetchMultipleDeviceIDIfExists(@NonNull Collection<DeviceIdentifier> deviceIdentifiers) {
        // IDs to look up directly, identifiers to look up by address and zone, and a map of every
        // input keyed by asPair() that is pruned down to the ones not found.
        final List<Long> deviceIDsToFetch = new ArrayList<>();
        final List<DeviceIdentifier> devicesByAddressAndZoneToFetch = new ArrayList<>();
        final Map<Pair<String, String>, DeviceIdentifier> missingDeviceIdentifierMap = new HashMap<>();
        
        // Inputs with equal asPair() values collapse into one map entry, the later one replacing
        // the earlier, so only that object is updated or returned.
        separateIdentifiers(deviceIdentifiers, deviceIDsToFetch, devicesByAddressAndZoneToFetch, missingDeviceIdentifierMap);
        
        final Set<DeviceIdentifier> allFetchedIdentifiers = new HashSet<>();
        
        // Both helpers clear their input list after querying, so these lists are consumed here and
        // must not be reused.
        addIdentifiersByDeviceIds(deviceIDsToFetch, allFetchedIdentifiers);
        addIdentifiersByAddressAndZone(devicesByAddressAndZoneToFetch, allFetchedIdentifiers);
        
        mapMissingIdentifiers(missingDeviceIdentifierMap, allFetchedIdentifiers);
        
        // Copies the leftover map values into a new set; these are the identifiers no device row
        // matched, while the matched ones have already been updated in place.
        return Sets.newHashSet(missingDeviceIdentifierMap.values());
    }
    
    @Override
    @Transactional(readOnly = true)
    public boolean fetchDeviceIDIfExists(@NonNull DeviceIdentifier deviceIdentifier) {
        final JPQLQuery<Tuple> query;
        
        final Querydsl querydsl = Objects.requireNonNull(getQuerydsl());
        
        final Optional<Long> deviceID = deviceIdentifier.getDeviceID();
        
        if (deviceID.isPresent()) {
            // When an ID is given it alone decides the match; address and zone are ignored.
            query = querydsl.createQuery()
                    .select(deviceEntity.address, deviceEntity.zoneNumber, deviceEntity.description, deviceEntity.id)
                    .from(deviceEntity)
                    .where(deviceEntity.id.eq(deviceID.get()));
        } else {
            // Unlike the batch lookup, this branch compares address and zone with exact equality
            // rather than LIKE.
            query = querydsl.createQuery()
                    .select(deviceEntity.address, deviceEntity.zoneNumber, deviceEntity.description, deviceEntity.id)
                    .from(deviceEntity)
                    .where(deviceEntity.address.eq(deviceIdentifier.getDeviceAddress())
                            .and(deviceEntity.zoneNumber.eq(deviceIdentifier.getDeviceZone())));
        }
        
        // fetchOne expects at most one row. If the address and zone match several devices,
        // Querydsl throws instead of returning one.
        Tuple fetchedIdentifier = query.fetchOne();
        
        // No row means no device with that ID, or with that exact address and zone.
        if (fetchedIdentifier == null) {
            return false;
        }
        
        if (fetchedIdentifier.get(deviceEntity.id) == null) {
            return false;
        }
        
        // On a match the argument itself is updated, so the caller reads the resolved ID and
        // description from the object it passed in.
        deviceIdentifier.setDeviceID(fetchedIdentifier.get(deviceEntity.id));
        deviceIdentifier.setDeviceDescription(fetchedIdentifier.get(deviceEntity.description));
        
        return true;
    }
    
    @Override
    @Transactional(readOnly = true)
    public DeviceVariableOperationResult<Collection<DeviceIdentifier>> hasAccessOnDevices(@NonNull SystemAccountEntity account, @NonNull Collection<DeviceIdentifier> devices) {
        // Check which devices exist, those that do not exist are returned in the unrecognized set
        Set<DeviceIdentifier> unrecognizedIdentifiers = fetchMultipleDeviceIDIfExists(devices);
        
        // Identifiers that were already found to be not existing in the database are removed
        Set<DeviceIdentifier> queryingIdentifiers = devices.stream()
                .filter(deviceIdentifier -> !unrecognizedIdentifiers.contains(deviceIdentifier))
                .collect(Collectors.toSet());
        
        // After the lookup above, recognised identifiers carry the resolved device ID, so this
        // collects the IDs the access query checks; entries still without an ID are left out.
        List<Long> queryingDeviceIds = queryingIdentifiers.stream()
                .map(DeviceIdentifier::getDeviceID)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());
        
        // If the account is not tagged, it has access to all devices that requesting it
        if (!isAccountTagged(account)) {
            // An account with no tag links is not restricted, so it returns success without
            // running the access query.
            return DeviceVariableOperationResult.of(true);
        }
        
        // The access query can return the same device ID once per matching tag row; the set
        // removes those repeats.
        Set<Long> accessAllowedDeviceIDs = Sets.newHashSet(hasAccessOnDevicesQuery(queryingDeviceIds, account).fetch());
        
        // For example, querying devices 4, 7 and 9 when the query allows 4 and 9 leaves 7
        // uncovered, so access is refused.
        boolean userAccessingRestrictedDevice = !accessAllowedDeviceIDs.containsAll(queryingDeviceIds);
        
        if (userAccessingRestrictedDevice) {
            // Only identifiers whose ID was not in the allowed set are reported as denied.
            Set<DeviceIdentifier> accessDeniedIdentifiers = queryingIdentifiers.stream()
                    .filter(identifier -> identifier.getDeviceID().isPresent())
                    .filter(identifier -> !accessAllowedDeviceIDs.contains(identifier.getDeviceID().get()))
                    .collect(Collectors.toSet());
            
            return DeviceVariableOperationResult.of(false, "User: " + account + "is trying to devices which is / are access restricted for him!", accessDeniedIdentifiers);
        }
        
        return DeviceVariableOperationResult.of(true);
    }
    
    protected Collection<DeviceIdentifier> devicesTupleToIdentifier(@NonNull Collection<Tuple> deviceTuples) {
        // Collecting into a set merges tuples that map to equal identifiers.
        return deviceTuples.stream()
                .map(this::deviceTupleToIdentifier)
                .collect(Collectors.toSet());
    }
    
    private DeviceIdentifier deviceTupleToIdentifier(@NonNull Tuple deviceTuple) {
        // Address and zone must be non-null in the row or this throws; description and ID may be
        // null and are passed through as they are.
        return DeviceIdentifier.of(
                Objects.requireNonNull(deviceTuple.get(deviceEntity.address)),
                Objects.requireNonNull(deviceTuple.get(deviceEntity.zoneNumber)),
                deviceTuple.get(deviceEntity.description),
                deviceTuple.get(deviceEntity.id));
    }
    
    /**
     * A new query is built on every call because a JPQLQuery is mutable and where(...) adds to it,
     * so callers must not share one instance.
     */
    protected JPQLQuery<Tuple> getSelectQuery() {
        return Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(deviceEntity.address, deviceEntity.zoneNumber, deviceEntity.description, deviceEntity.id)
                .from(deviceEntity);
    }
    
    protected void addIdentifiersByDeviceIds(Collection<Long> deviceIDsToFetch, Collection<DeviceIdentifier> allFetchedIdentifiers) {
        // The query is built first but only executed when the ID list is non-empty, which avoids
        // sending an empty IN list to the database.
        JPQLQuery<Tuple> queryByDeviceIDs = getSelectQuery()
                .where(deviceEntity.id.in(deviceIDsToFetch));
        
        // if the query for device IDs contains values
        if (!deviceIDsToFetch.isEmpty()) {
            List<Tuple> fetchedDeviceIdentifiersById = queryByDeviceIDs.fetch();
            
            if (fetchedDeviceIdentifiersById != null) {
                allFetchedIdentifiers.addAll(devicesTupleToIdentifier(fetchedDeviceIdentifiersById));
                fetchedDeviceIdentifiersById.clear();
            }
            
            deviceIDsToFetch.clear();
        }
    }
    
    protected void addIdentifiersByAddressAndZone(Collection<DeviceIdentifier> devicesByAddressAndZoneToFetch, Collection<DeviceIdentifier> allFetchedIdentifiers) {
        JPQLQuery<Tuple> queryByDeviceAddressAndZone = getSelectQuery();
        
        BooleanBuilder addressesAndZonesBuilder = new BooleanBuilder();
        
        // Each identifier adds an "(address LIKE a AND zone LIKE z)" term joined by OR; for inputs
        // (A,1) and (B,2) the filter becomes (A and 1) or (B and 2).
        for (DeviceIdentifier identifier : devicesByAddressAndZoneToFetch) {
            addressesAndZonesBuilder.or(Expressions.allOf(
                    deviceEntity.address.like(identifier.getDeviceAddress()),
                    deviceEntity.zoneNumber.like(identifier.getDeviceZone())));
        }
        
        queryByDeviceAddressAndZone.where(addressesAndZonesBuilder);
        
        // if the query for zones and addresses contains values
        if (!devicesByAddressAndZoneToFetch.isEmpty()) {
            List<Tuple> fetchedDeviceIdentifiersByAddressAndZone = queryByDeviceAddressAndZone.fetch();
            
            if (fetchedDeviceIdentifiersByAddressAndZone != null) {
                allFetchedIdentifiers.addAll(devicesTupleToIdentifier(fetchedDeviceIdentifiersByAddressAndZone));
                fetchedDeviceIdentifiersByAddressAndZone.clear();
            }
            
            devicesByAddressAndZoneToFetch.clear();
        }
    }
    
    /**
     * Matches each fetched row back to an input: first by asPair(), then by device ID among the
     * inputs still missing. Rows that match neither are skipped; this happens when a LIKE pattern
     * hits devices nobody asked for.
     */
    protected void mapMissingIdentifiers(Map<Pair<String, String>, DeviceIdentifier> missingDeviceIdentifierMap, Collection<DeviceIdentifier> allFetchedIdentifiers) {
        for (DeviceIdentifier fetchedIdentifier : allFetchedIdentifiers) {
            // we remove an entry from map that exists in fetched values
            
            DeviceIdentifier identifier = missingDeviceIdentifierMap.remove(fetchedIdentifier.asPair());
            
            if (identifier == null) {
                identifier = missingDeviceIdentifierMap.values().stream()
                        .filter(missing -> missing.getDeviceID().isPresent() && missing.getDeviceID().equals(fetchedIdentifier.getDeviceID()))
                        .findFirst()
                        .orElse(null);
                if (identifier == null) {
                    continue;
                }
                // The entry found by ID is removed by its own pair, because its address and zone
                // may differ from those on the fetched row.
                missingDeviceIdentifierMap.remove(identifier.asPair());
            }
            
            // A missing description becomes the empty string rather than leaving the previous
            // value.
            identifier.setDeviceDescription(fetchedIdentifier.getDeviceDescription().orElse(""));
            
            Optional<Long> deviceID = fetchedIdentifier.getDeviceID();
            
            // if the deviceID is present we set it,
            // if its not present the identifier is put back to the map to be returned as missing
            if (!deviceID.isPresent()) {
                missingDeviceIdentifierMap.put(identifier.asPair(), identifier);
            } else {
                identifier.setDeviceID(deviceID.get());
            }
        }
    }
    
    protected void separateIdentifiers(Collection<DeviceIdentifier> deviceIdentifiers, List<Long> deviceIDsToFetch, List<DeviceIdentifier> devicesByAddressAndZoneToFetch, Map<Pair<String, String>, DeviceIdentifier> missingDeviceIdentifierMap) {
        for (DeviceIdentifier deviceIdentifier : deviceIdentifiers) {
            // Every input starts out as missing; each one goes into exactly one of the two fetch
            // lists, depending on whether it already has an ID.
            missingDeviceIdentifierMap.put(deviceIdentifier.asPair(), deviceIdentifier);
            
            final Optional<Long> deviceID = deviceIdentifier.getDeviceID();
            if (deviceID.isPresent()) {
                deviceIDsToFetch.add(deviceID.get());
            } else {
                devicesByAddressAndZoneToFetch.add(deviceIdentifier);
            }
        }
    }
    
    protected JPQLQuery<Long> hasAccessOnDevicesQuery(List<Long> queryingDeviceIds, SystemAccountEntity account) {
        // Devices have tags and zones have tags
        // A device zone can be null, hence the left joins
        final QTagEntity tagOnDevice = new QTagEntity("tagOnDevice");
        // Tag and account-tag entities are joined twice, once through the device and once through
        // its zone, so each join needs its own alias.
        final QSystemAccountToTagEntity accountToDeviceTag = new QSystemAccountToTagEntity("accountToDeviceTag");
        
        final QZoneEntity zone = QZoneEntity.zoneEntity;
        final QTagEntity tagOnZone = new QTagEntity("tagOnZone");
        final QSystemAccountToTagEntity accountToTagZone = new QSystemAccountToTagEntity("accountToTagZone");
        
        return Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(deviceEntity.id)
                .from(deviceEntity)
                .leftJoin(deviceEntity.tags, tagOnDevice)
                .leftJoin(accountToDeviceTag).on(tagOnDevice.id.eq(accountToDeviceTag.tag.id))
                .leftJoin(deviceEntity.zone, zone) // device zone
                .leftJoin(zone.tags, tagOnZone) // tag on device zone
                .leftJoin(accountToTagZone).on(tagOnZone.id.eq(accountToTagZone.tag.id)) // account on device zone
                .where(Expressions.allOf(
                        deviceEntity.id.in(queryingDeviceIds),
                        Expressions.anyOf( // owns the device, or is tagged
                                deviceEntity.owner.id.eq(account.getId()), Expressions.anyOf(
                                        accountToDeviceTag.account.id.eq(account.getId()), // device tag
                                        accountToTagZone.account.id.eq(account.getId())))));
    }
    
    protected boolean isAccountTagged(SystemAccountEntity account) {
        QSystemAccountToTagEntity sat = QSystemAccountToTagEntity.systemAccountToTagEntity;
        
        // Counts the account's tag links; a null result is treated the same as zero.
        Long tagsAppliedOnAccount = Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(sat.count())
                .from(sat)
                .where(sat.account.id.eq(account.getId()))
                .fetchOne();
        
        return tagsAppliedOnAccount != null && tagsAppliedOnAccount > 0;
    }
    
    // Groups the variable keys of the given devices by device ID
    protected Map<Long, List<String>> getMapDeviceIdToVariableKey(List<Identity> deviceIdentities) {
        final QDeviceVariableEntity variableEntity = QDeviceVariableEntity.deviceVariableEntity;
        
        // GroupBy collects one entry per device ID that has at least one variable, with one key
        // per variable row, so repeated keys stay repeated in the list.
        return Objects
                .requireNonNull(getQuerydsl())
                .createQuery()
                .select(variableEntity.deviceID, variableEntity.key)
                .from(variableEntity)
                .where(RepositoryUtils.toInPredicate(deviceIdentities, variableEntity.deviceID))
                .transform(GroupBy
                        .groupBy(variableEntity.deviceID)
                        .as(GroupBy.list(variableEntity.key)));
    }
}

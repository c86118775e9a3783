/*
 * Wraps the default device-variable repository so that lists of device identities or IDs sent to
 * the database are cut by Lists.partition into chunks no larger than the MSSQL parameter limit
 * from DataProperties. Each override runs the parent query or a helper once per chunk and merges
 * the results: it sums delete counts, merges device-to-variable-key maps or collects allowed
 * device IDs. hasAccessOnDevices calls fetchMultipleDeviceIDIfExists first, drops the identifiers
 * it returns, and checks access only for the remaining ones that carry a device ID.
 */
package net.dravevan.data.repository.device.device_variable;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.DataProperties;
import net.dravevan.data.schema.account.SystemAccountEntity;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.stereotype.Repository;

/**
 * MSSQL variant of {@link DeviceVariableRepositoryDefaultImpl} that splits parameter lists
 * into partitions no larger than the MSSQL max parameter count.
 */
@Repository
@RequiredArgsConstructor
public class DeviceVariableRepositoryMssqlImpl extends DeviceVariableRepositoryDefaultImpl {

    /**
     * Supplies the chunk size; Lists.partition throws IllegalArgumentException if it is zero or
     * negative.
     */
    @NonNull
    private final DataProperties dataProperties;

    @Override
    public long deleteAllByDeviceIdentityIn(@NonNull List<Identity> deviceIdentities) {
        // With a limit of 1000, 2500 identities give chunks of 1000, 1000 and 500; an empty list
        // gives no chunks and a count of 0.
        List<List<Identity>> partitions = Lists.partition(deviceIdentities, dataProperties.getMssqlMaxParameterCount());

        long deletedCount = 0;
        for (List<Identity> partition : partitions) {
            long deleted = super.deleteAllByDeviceIdentityIn(partition);
            deletedCount += deleted;
        }

        return deletedCount;
    }

    @Override
    public boolean allVariablesArePresent(@NonNull List<Identity> deviceIdentities, @NonNull Collection<String> variableKeys) {
        List<List<Identity>> partitions = Lists.partition(deviceIdentities, dataProperties.getMssqlMaxParameterCount());

        // Collects the per-chunk maps from device ID to variable keys into one map before any key
        // is checked.
        Map<Long, List<String>> result = new HashMap<>();
        for (List<Identity> partition : partitions) {
            result.putAll(getMapDeviceIdToVariableKey(partition));
        }

        // Each device in the merged map must hold every requested key; the first device that lacks
        // one returns false, and an empty map returns true.
        for (Map.Entry<Long, List<String>> entry : result.entrySet()) {
            if (!entry.getValue().containsAll(variableKeys)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public Set<DeviceIdentifier> fetchMultipleDeviceIDIfExists(@NonNull Collection<DeviceIdentifier> deviceIdentifiers) {
        List<Long> deviceIDsToFetch = new ArrayList<>();
        List<DeviceIdentifier> devicesByAddressAndZoneToFetch = new ArrayList<>();
        Map<Pair<String, String>, DeviceIdentifier> missingDeviceIdentifierMap = new HashMap<>();
        // separateIdentifiers fills three collections: device IDs to look up, identifiers to look
        // up by address and zone, and the map whose values become the result.
        separateIdentifiers(deviceIdentifiers, deviceIDsToFetch, devicesByAddressAndZoneToFetch, missingDeviceIdentifierMap);

        Set<DeviceIdentifier> allFetchedIdentifiers = new HashSet<>();
        // Below the limit the helpers run once; a list of exactly the limit size takes the
        // partitioned branch, which then yields a single chunk.
        if (deviceIDsToFetch.size() < dataProperties.getMssqlMaxParameterCount()) {
            addIdentifiersByDeviceIds(deviceIDsToFetch, allFetchedIdentifiers);
            addIdentifiersByAddressAndZone(devicesByAddressAndZoneToFetch, allFetchedIdentifiers);
            mapMissingIdentifiers(missingDeviceIdentifierMap, allFetchedIdentifiers);
        } else {
            // Only the device ID list is chunked; the address-and-zone list and the missing map go
            // whole to the helpers on each pass.
            List<List<Long>> deviceIDsToFetchPartitions = Lists.partition(deviceIDsToFetch, dataProperties.getMssqlMaxParameterCount());
            for (List<Long> partition : deviceIDsToFetchPartitions) {
                addIdentifiersByDeviceIds(partition, allFetchedIdentifiers);
                addIdentifiersByAddressAndZone(devicesByAddressAndZoneToFetch, allFetchedIdentifiers);
                mapMissingIdentifiers(missingDeviceIdentifierMap, allFetchedIdentifiers);
            }
        }

        // Copies the map's values at this point into a new HashSet; hasAccessOnDevices treats them
        // as unrecognized.
        return Sets.newHashSet(missingDeviceIdentifierMap.values());
    }

    @Override
    public DeviceVariableOperationResult<Collection<DeviceIdentifier>> hasAccessOnDevices(@NonNull SystemAccountEntity account, @NonNull Collection<DeviceIdentifier> devices) {
        Set<DeviceIdentifier> unrecognizedIdentifiers = this.fetchMultipleDeviceIDIfExists(devices);
        Set<DeviceIdentifier> queryingIdentifiers = devices.stream()
                .filter(deviceIdentifier -> !unrecognizedIdentifiers.contains(deviceIdentifier))
                .collect(Collectors.toSet());
        // Identifiers without a device ID stay in queryingIdentifiers but add no ID here, so the
        // access check below never covers them.
        List<Long> queryingDeviceIds = queryingIdentifiers.stream()
                .map(DeviceIdentifier::getDeviceID)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());

        // An account that isn't tagged is allowed outright, and no access query runs.
        if (!isAccountTagged(account)) {
            return DeviceVariableOperationResult.of(true);
        }

        List<List<Long>> deviceIdPartitions = Lists.partition(queryingDeviceIds, dataProperties.getMssqlMaxParameterCount());

        Set<Long> accessAllowedDeviceIDs = new HashSet<>();
        for (List<Long> deviceIdPartition : deviceIdPartitions) {
            accessAllowedDeviceIDs.addAll(this.hasAccessOnDevicesQuery(deviceIdPartition, account).fetch());
        }

        // Example: querying IDs 1, 2 and 3 with allowed IDs 1 and 3 makes this true, and the
        // result below lists the identifier for 2.
        final boolean userAccessingRestrictedDevice = !accessAllowedDeviceIDs.containsAll(queryingDeviceIds);
        if (userAccessingRestrictedDevice) {
            Set<DeviceIdentifier> accessDeniedIdentifiers = queryingIdentifiers.stream()
                    .filter(identifier -> identifier.getDeviceID().isPresent())
                    .filter(identifier -> !accessAllowedDeviceIDs.contains(identifier.getDeviceID().get()))
                    .collect(Collectors.toSet());
            return DeviceVariableOperationResult.of(false, "User: " + account + "is trying to devices which is / are access restricted for him!",
                    accessDeniedIdentifiers);
        } else {
            return DeviceVariableOperationResult.of(true);
        }
    }
}

/*
 * Renders a plain-text list of devices grouped by zone, loading the devices and their zones
 * through the database services and mapping them to entities. addDeviceList prints one such list,
 * while addFilteredDeviceList prints one labelled list per map entry, nesting the zones one level
 * deeper. Within a zone, devices are sorted by address and shown as the address plus a non-blank
 * description. When email formatting is requested, both methods cap the number of device lines,
 * print an omitted-count notice and stop listing further zones for that list.
 */
package net.dravevan.business.notifications.message;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.unsorted.Util;

import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.zone.ZoneMapper;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;
import software.pritanor.dravevan.persistence.spi.zone.ZoneDatabaseService;

/**
 * Lombok generates a constructor over the four final fields and rejects null for each.
 */
@RequiredArgsConstructor
public class DeviceListPrinter {

    @NonNull
    private final ZoneDatabaseService zoneDatabaseService;

    @NonNull
    private final ZoneMapper zoneMapper;

    @NonNull
    private final DeviceDatabaseService deviceDatabaseService;

    @NonNull
    private final DeviceMapper deviceMapper;

    /**
     * Expects a non-null set of device UUIDs; an empty set yields no devices, so no zone
     * identities are requested.
     */
    public String addDeviceList(Set<String> devicesUuid, boolean formatForEmail, String newLine) {

        StringBuilder messageBuilder = new StringBuilder();

        // The zone is fetched with each device because grouping below reads
        // device.getZone().getUuid().
        Set<DeviceEntity> devices = deviceDatabaseService
                .findAllByIdentityInAndFetchZone(devicesUuid.stream().map(Identity::of).collect(Collectors.toList()))
                .getData()
                .map(deviceMapper::toEntity)
                .toSet();
        // Groups devices by zone UUID so that each zone's devices can be looked up when its header
        // is printed.
        Map<String, Set<DeviceEntity>> zoneDevicesMap = new HashMap<>();
        for (DeviceEntity device : devices) {
            zoneDevicesMap.computeIfAbsent(device.getZone().getUuid(), k -> new HashSet<>()).add(device);
        }

        List<Identity> zoneIdentities = zoneDevicesMap.keySet().stream().map(Identity::of).collect(Collectors.toList());
        // Collected into a set, so the order in which zones are printed is not fixed by this code.
        Set<ZoneEntity> zones = zoneDatabaseService.findAllByIdentityIn(zoneIdentities).getData().stream()
                                                   .map(zoneMapper::toEntity)
                                                   .collect(Collectors.toSet());

        // Counts the header line plus every device line of each zone printed in full, feeding the
        // email size check.
        int usedLines = 0;

        for (ZoneEntity zone : zones) {

            List<DeviceEntity> sortedDevices = Util.sortByAddresses(zoneDevicesMap.get(zone.getUuid()), true, true,
                    DeviceEntity::getAddress);

            int linesPrinted = sortedDevices.size();

            // Example: with usedLines 10 and a zone of 20 devices, 10+20+1 = 31 is not below 25,
            // so 20-(10+1) = 9 devices are printed and 11 are reported as omitted. With usedLines
            // 24 the result is max(0, -5) = 0, so only the header and the notice appear.
            if (formatForEmail) {

                // line with the zone name takes one line
                // if the used lines plus this zone (with its header) reach 25 lines, we cut it to 20 total
                linesPrinted = usedLines + sortedDevices.size() + 1 < 25 ? sortedDevices.size() : Math.max(0, 20 - (usedLines + 1));
            }

            // The header shows the zone's full device count even when fewer devices are listed.
            messageBuilder
                    .append("- Zone ").append("\"").append(zone.getNumber()).append("\"").append(": ")
                    .append(sortedDevices.size());
            for (int i = 0; i < linesPrinted; i++) {

                messageBuilder.append(newLine);

                DeviceEntity device = sortedDevices.get(i);
                // Email output uses one space less of indentation than the other format.
                if (formatForEmail) {
                    messageBuilder.append("  = ");
                } else {
                    messageBuilder.append("   = ");
                }
                messageBuilder.append(device.getAddress());
                // The description is appended only when it is non-null and not blank after
                // trimming.
                if (Objects.nonNull(device.getDescription()) && !device.getDescription().trim().isEmpty()) {
                    messageBuilder.append(" - ").append(device.getDescription());
                }
            }
            messageBuilder.append(newLine);
            // Once a zone is truncated, the break skips every remaining zone without mentioning
            // them.
            if (linesPrinted < sortedDevices.size()) {
                // we've ran out of lines
                messageBuilder
                        .append("...").append(newLine)
                        .append(sortedDevices.size() - linesPrinted).append(" more devices omitted due to message size limit.")
                        .append(newLine);
                break;
            }

            usedLines = usedLines + sortedDevices.size() + 1;
        }

        return messageBuilder.toString();
    }

    /**
     * Each map key is printed as a label for its own device list; the key is appended verbatim, so
     * any separator must already be part of it.
     */
    public String addFilteredDeviceList(Map<String, Set<String>> filteredDevicesUuids, boolean formatForEmail, String newLine) {

        StringBuilder messageBuilder = new StringBuilder();

        // Each entry runs its own two database queries and its own line budget.
        for (Map.Entry<String, Set<String>> filtered : filteredDevicesUuids.entrySet()) {

            Set<DeviceEntity> devices = deviceDatabaseService
                    .findAllByIdentityInAndFetchZone(filtered.getValue().stream().map(Identity::of).collect(Collectors.toList()))
                    .getData()
                    .map(deviceMapper::toEntity)
                    .toSet();
            Map<String, Set<DeviceEntity>> zoneDevicesMap = new HashMap<>();
            for (DeviceEntity device : devices) {
                zoneDevicesMap.computeIfAbsent(device.getZone().getUuid(), k -> new HashSet<>()).add(device);
            }

            List<Identity> zoneIdentities = zoneDevicesMap.keySet().stream().map(Identity::of).collect(Collectors.toList());
            Set<ZoneEntity> zones = zoneDatabaseService.findAllByIdentityIn(zoneIdentities).getData().stream()
                                                       .map(zoneMapper::toEntity)
                                                       .collect(Collectors.toSet());

            // The count is the size of the requested UUID set, which can differ from the number of
            // devices actually found.
            messageBuilder.append(filtered.getKey()).append(filtered.getValue().size());

            // Reset per entry, so the 25/20 email limit applies to each filtered list separately
            // rather than to the whole message.
            int usedLines = 0;

            for (ZoneEntity zone : zones) {

                List<DeviceEntity> sortedDevices = Util.sortByAddresses(zoneDevicesMap.get(zone.getUuid()), true, true,
                        DeviceEntity::getAddress);

                int linesPrinted = sortedDevices.size();

                // The same truncation rule as in addDeviceList, applied to this entry's running
                // total.
                if (formatForEmail) {

                    // line with the zone name takes one line
                    // if the used lines plus this zone (with its header) reach 25 lines, we cut it to 20 total
                    linesPrinted = usedLines + sortedDevices.size() + 1 < 25 ? sortedDevices.size() : Math.max(0, 20 - (usedLines + 1));
                }

                messageBuilder.append(newLine);

                if (formatForEmail) {
                    messageBuilder.append("  = Zone ");
                } else {
                    messageBuilder.append("   = Zone ");
                }
                messageBuilder
                        .append("\"").append(zone.getNumber()).append("\"").append(": ")
                        .append(sortedDevices.size());
                for (int i = 0; i < linesPrinted; i++) {

                    messageBuilder.append(newLine);

                    DeviceEntity device = sortedDevices.get(i);
                    if (formatForEmail) {
                        messageBuilder.append("    ≡ ");
                    } else {
                        messageBuilder.append("      ≡ ");
                    }
                    messageBuilder.append(device.getAddress());
                    if (Objects.nonNull(device.getDescription()) && !device.getDescription().trim().isEmpty()) {
                        messageBuilder.append(" - ").append(device.getDescription());
                    }
                }

                // The extra leading newline is needed here because the device lines in this method
                // are not followed by one; the break ends only this entry's zone loop, and the
                // next entry is still printed.
                if (linesPrinted < sortedDevices.size()) {
                    // we've ran out of lines
                    messageBuilder
                            .append(newLine)
                            .append("...").append(newLine)
                            .append(sortedDevices.size() - linesPrinted).append(" more devices omitted due to message size limit.")
                            .append(newLine);
                    break;
                }

                usedLines = usedLines + sortedDevices.size() + 1;
            }

            // Closes each entry's block so that the next label starts on a fresh line.
            messageBuilder.append(newLine);
        }

        return messageBuilder.toString();
    }
}

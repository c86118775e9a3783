/*
 * Serves three Dell device types with one filter that hands configuration text and a timestamp
 * pattern to TextBackupFilterHelper, with a lead-line limit of 10, and returns the helper's
 * result.
 */
package net.dravevan.business.backup.filters._static.text.vendors.dell;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Backup filter for Dell FTOS / RTOS devices
 */
public final class DellFtosRtosBackupFilter implements TextBackupFilter {

    // matches the timestamp of the config change / update comment line
    private static final Pattern FILTER_REGEX = Pattern.compile("(?i)!.+config.+(?:change|updated?) ?(.+\\d{2}:\\d{2}:\\d{2} \\d{4}.+)");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // A fresh mutable HashSet is built on each call, so a caller may change it without
        // affecting later calls.
        final Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.DELL_FORCE10_RTOS);
        compatibleDevices.add(DeviceType.DELL_FTOS);
        compatibleDevices.add(DeviceType.DELL_RTOS);
        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(final String original) {
        // The pattern needs a '!' comment line holding 'config' and then 'change', 'update' or
        // 'updated'; it captures text with an hh:mm:ss time, a space, four digits and at least one
        // more character.
        return new TextBackupFilterHelper(original).filterLeadLines(FILTER_REGEX, 10).getResult();
    }

}

/*
 * Targets a timestamp comment and drops interface not ready notes from RouterOS backups of three
 * generations. Both patterns go through one chained helper in this order, and getResult returns
 * the text after both steps.
 */
package net.dravevan.business.backup.filters._static.text.vendors.mikrotik;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class MikrotikBackupFilter implements TextBackupFilter {

    /**
     * Matches # followed by three letters, slash, two digits, slash, four digits, a blank and
     * hh:mm:ss; group 1 is everything after # and the blank.
     */
    private static final Pattern FILTER_REGEX = Pattern.compile("# ([a-zA-Z]{3}\\/\\d{2}\\/\\d{4} \\d{2}:\\d{2}:\\d{2})");
    /**
     * The trailing \n is part of the match, so each removed note takes its line break with it; a
     * final line lacking one is left alone.
     */
    private static final Pattern FILTER_REGEX_IFACE_NOT_READY = Pattern.compile("(?m)^# .+ not ready\\n");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        final Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.MKT_ROUTEROS_LEGACY);
        compatibleDevices.add(DeviceType.MKT_ROUTEROS_V6);
        compatibleDevices.add(DeviceType.MKT_ROUTEROS_V7);

        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(String original) {
        return new TextBackupFilterHelper(original)
                .filterLeadLines(FILTER_REGEX, 5)
                .removeFromWholeBackup(FILTER_REGEX_IFACE_NOT_READY)
                .getResult();
    }

}

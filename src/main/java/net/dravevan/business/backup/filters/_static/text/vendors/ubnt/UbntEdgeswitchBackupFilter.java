/*
 * Strips uptime and current-time values from backups of UBNT_EP, UBNT_ES and UBNT_ES_X devices:
 * filterDynamicContent runs the text through a TextBackupFilterHelper with each pattern in turn,
 * both with the argument 10, and returns the result.
 */
package net.dravevan.business.backup.filters._static.text.vendors.ubnt;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class UbntEdgeswitchBackupFilter implements TextBackupFilter {

    /**
     * Case-insensitive; on a line like '! System Up Time: 3 days' it captures '3 days', the
     * possessive [: ]*+ keeping the separators out of the group.
     */
    private static final Pattern FILTER_REGEX_1 = Pattern.compile("(?i)! ?System up[ -]?time[: ]*+(.+)");
    private static final Pattern FILTER_REGEX_2 = Pattern.compile("(?i)! ?Current.+time[: ]*+(.+)");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.UBNT_EP);
        compatibleDevices.add(DeviceType.UBNT_ES);
        compatibleDevices.add(DeviceType.UBNT_ES_X);

        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(final String original) {
        return new TextBackupFilterHelper(original)
            .filterLeadLines(FILTER_REGEX_1, 10)
            .filterLeadLines(FILTER_REGEX_2, 10)
            .getResult();
    }
}

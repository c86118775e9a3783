/*
 * Serves ARUBA_WIRELESS_CONTROLLER_1, ARUBA_WIRELESS_CONTROLLER_2 and ARUBA_MOBILITY_ACCESS_SWITCH
 * backups. It passes five case-sensitive patterns to TextBackupFilterHelper.filterWholeBackup,
 * covering console password, backup password, WPA passphrase and cppm password lines plus indented
 * key or password lines. Each call works on the previous call's return, and getResult ends the
 * chain.
 */
package net.dravevan.business.backup.filters._static.text.vendors.aruba;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class ArubaWifiControllerBackupFilter implements TextBackupFilter
{
    private static final Pattern FILTER_REGEX_1 = Pattern.compile("ap-console-password (.+)");
    /**
     * "b(?:ac)?kup" accepts both "bkup" and "backup", and "s?" also covers the plural form.
     */
    private static final Pattern FILTER_REGEX_2 = Pattern.compile("b(?:ac)?kup-passwords? (.+)");
    private static final Pattern FILTER_REGEX_3 = Pattern.compile("wpa-passphrase (.+)");
    /**
     * The lazy ".+?" stops at the first "password" that follows "cppm username" and is followed by
     * a space, dash or underscore.
     */
    private static final Pattern FILTER_REGEX_4 = Pattern.compile("cppm username.+?password[ \\-_](.+)");
    /**
     * The line must begin with horizontal whitespace, and the value after "key " or "password "
     * must be all word characters up to the line end. So "  key abc123" matches, but "  key
     * abc-123" does not.
     */
    private static final Pattern FILTER_REGEX_5 = Pattern.compile("(?m)^\\h+(?:key|password) (\\w+?)$");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes()
    {
        Set<DeviceType> compatibleDevices = new HashSet<>();

        compatibleDevices.add(DeviceType.ARUBA_WIRELESS_CONTROLLER_1);
        compatibleDevices.add(DeviceType.ARUBA_WIRELESS_CONTROLLER_2);
        compatibleDevices.add(DeviceType.ARUBA_MOBILITY_ACCESS_SWITCH);

        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(final String original)
    {
        return new TextBackupFilterHelper(original).filterWholeBackup(FILTER_REGEX_1)
                .filterWholeBackup(FILTER_REGEX_2)
                .filterWholeBackup(FILTER_REGEX_3)
                .filterWholeBackup(FILTER_REGEX_4)
                .filterWholeBackup(FILTER_REGEX_5)
                .getResult();
    }
}

/*
 * Handles the D-Link DXS switch type by running configuration text through TextBackupFilterHelper
 * twice, first with an uptime pattern and then with a current-time pattern, each with a limit of
 * 10, and returning the final result.
 */
package net.dravevan.business.backup.filters._static.text.vendors.dlink;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Backup filter for D-Link DXS Series switches
 */
public final class DlinkDxsBackupFilter implements TextBackupFilter {

    // system uptime comment line
    private static final Pattern FILTER_REGEX_1 = Pattern.compile("(?im)^!System ?Up[\\h\\-]?Time\\h+\"?(.+?)(?:\"|$)");
    // current system time comment line
    private static final Pattern FILTER_REGEX_2 = Pattern.compile("(?im)^!Current ?System ?Time\\h*:?\\h+\"?(.+?)(?:\"|$)");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.DLINK_DXS_SWITCH);
    }

    @Override
    public String filterDynamicContent(final String original) {
        // Multiline mode lets '^' and '$' anchor on each line; each lazy capture stops at a
        // closing quote or line end, so '!System Uptime "5 days"' captures 5 days.
        return new TextBackupFilterHelper(original)
                .filterLeadLines(FILTER_REGEX_1, 10)
                .filterLeadLines(FILTER_REGEX_2, 10).getResult();
    }

}

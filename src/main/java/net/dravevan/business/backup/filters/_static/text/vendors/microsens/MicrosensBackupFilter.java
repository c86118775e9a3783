/*
 * Targets the uptime value on comment lines of Microsens switch backups, passing one pattern and a
 * limit of 10 to the helper's lead-line filter.
 */
package net.dravevan.business.backup.filters._static.text.vendors.microsens;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Applies supplemental filters to overall backups without deleting data.
 */
public final class MicrosensBackupFilter implements TextBackupFilter {

    /**
     * Group 1 ends lazily at an optional comma plus blank or at line end; for # System uptime: 5d,
     * 3h it captures only 5d.
     */
    private static final Pattern FILTER_REGEX = Pattern.compile("(?im)^#.+?uptime: ?(.+?)(?:,?\\h|$)");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.MICROSENS_SWITCH);
    }

    @Override
    public String filterDynamicContent(String original) {
        return new TextBackupFilterHelper(original)
                .filterLeadLines(FILTER_REGEX, 10).getResult();
    }

}

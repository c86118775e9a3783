/*
 * Targets the time value on a comment line starting with ! time in Metamako backups, passing one
 * pattern and a limit of 5 to the helper's lead-line filter.
 */
package net.dravevan.business.backup.filters._static.text.vendors.metamako;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Applies supplemental filters to overall backups without deleting data.
 */
public final class MetamakoBackupFilter implements TextBackupFilter {

    /**
     * The possessive [: ]*+ keeps separators out of group 1; for ! time: Mon 01:02:03 UTC, group 1
     * is Mon 01:02:03 UTC, and characters must surround the time.
     */
    private static final Pattern FILTER_REGEX = Pattern.compile("(?im)^! ?time[: ]*+(.+\\d{2}:\\d{2}:\\d{2}.+)");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.METAMAKO);
    }

    @Override
    public String filterDynamicContent(String original) {
        return new TextBackupFilterHelper(original)
                .filterLeadLines(FILTER_REGEX, 5)
                .getResult();
    }

}

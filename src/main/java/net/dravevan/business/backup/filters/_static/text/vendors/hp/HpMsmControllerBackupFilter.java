/*
 * Removes the author and time stamp values from "# Who:" and "# When:" lines in HP MSM controller
 * backups. Two patterns run one after the other through the text backup filter helper, each with a
 * count of 5. Both patterns are case-sensitive.
 */
package net.dravevan.business.backup.filters._static.text.vendors.hp;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Filter to disable lines starting with # Who: and # When: on HP MSM Controller devices.
 */
public final class HpMsmControllerBackupFilter implements TextBackupFilter {

    /**
     * Group 1 must contain an "@" and must end with two numbers separated by spaces.
     */
    private static final Pattern FILTER_REGEX_1 = Pattern.compile("# Who:\\h++(.+@.+ \\d+ \\d+)");
    /**
     * Group 1 is a three-letter weekday and month, then a day padded by one or two spaces, an
     * hh:mm:ss time and a four-digit year.
     */
    private static final Pattern FILTER_REGEX_2 = Pattern.compile("# When:\\h+([a-zA-Z]{3} [a-zA-Z]{3} {1,2}\\d{1,2} \\d{2}:\\d{2}:\\d{2} \\d{4})");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.HP_MSM_CONTROLLER);
    }

    @Override
    public String filterDynamicContent(String original) {
        return new TextBackupFilterHelper(original)
                .filterLeadLines(FILTER_REGEX_1, 5)
                .filterLeadLines(FILTER_REGEX_2, 5)
                .getResult();
    }
}

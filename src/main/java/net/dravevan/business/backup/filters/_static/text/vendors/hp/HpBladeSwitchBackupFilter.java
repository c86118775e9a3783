/*
 * Removes the changing timestamp from the configuration header comment in HPE Blade switch
 * backups, using a single case-insensitive pattern passed to the text backup filter helper with a
 * count of 5.
 */
package net.dravevan.business.backup.filters._static.text.vendors.hp;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Filter to disable the timestamp in the "Configuration ... taken" line on HPE Blade switch devices.
 */
public final class HpBladeSwitchBackupFilter implements TextBackupFilter {

    private static final Pattern FILTER_REGEX = Pattern.compile("(?i)\\/\\* Configuration.+taken ?(.+\\d{1,2}:\\d{2}:\\d{2} [a-z]{3} [a-z]{3} {1,2}\\d{1,2}, \\d{4})");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.HP_BLADE_SWITCH);
    }

    @Override
    public String filterDynamicContent(String original) {
        return new TextBackupFilterHelper(original)
                .filterLeadLines(FILTER_REGEX, 5)
                .getResult();
    }
}

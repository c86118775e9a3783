/*
 * Filters ZHONE_MXK backups by giving a TextBackupFilterHelper the whole backup text and one
 * multiline pattern, then returning the helper's result.
 */
package net.dravevan.business.backup.filters._static.text.vendors.zhone;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class ZhoneMxkBackupFilter implements TextBackupFilter {

    /**
     * Matches whole lines such as 'set olt-rx-pwr = -20' or 'set onu-distance=3' and captures the
     * value, which must be 1 to 50 characters ending at the line end.
     */
    private static final Pattern FILTER_REGEX = Pattern.compile(
        "(?m)^set (?:o[ln]t-[rt]x-pwr|o[ln][ut]-distance) ?= ?(.{1,50})$");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.ZHONE_MXK);
    }

    @Override
    public String filterDynamicContent(final String original) {
        return new TextBackupFilterHelper(original)
            .filterWholeBackup(FILTER_REGEX)
            .getResult();
    }
}

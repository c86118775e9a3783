package net.dravevan.business.backup.filters._static.text.vendors.hp;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Filter to disable datetime in schedule configuration lines:
 * <p>
 * (2017-01-30 11:55:01)
 * <p>
 * on HP MSA SAN storages.
 */
public final class HpMsaStorageBackupFilter implements TextBackupFilter {

    // regular expression for matching whole datetime message
    private static final Pattern FILTER_REGEX = Pattern.compile("\\((\\d{4}\\-\\d{2}\\-\\d{2} \\d{2}:\\d{2}:\\d{2})\\)\\n");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.HP_MSA_STORAGE);
    }

    @Override
    public String filterDynamicContent(String original) {
        // The pattern needs a newline right after ")", so a stamp ending the text without one is
        // left as is; only the parenthesised date-time is in group 1.
        return new TextBackupFilterHelper(original)
                .filterWholeBackup(FILTER_REGEX)
                .getResult();
    }
}

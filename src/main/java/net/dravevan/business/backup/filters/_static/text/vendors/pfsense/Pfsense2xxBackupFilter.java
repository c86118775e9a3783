/*
 * Declares pfSense 2 backups as covered and strips two kinds of numeric timestamps from their XML
 * by chaining the shared helper's whole-backup filter over both patterns, then returning the
 * helper's result.
 */
package net.dravevan.business.backup.filters._static.text.vendors.pfsense;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class Pfsense2xxBackupFilter implements TextBackupFilter {

    /**
     * Matches a time element holding only digits, such as <time>12345</time>.
     */
    private static final Pattern XML_TIME_REGEX = Pattern.compile("<time>\\d+<\\/time>");
    /**
     * The lazy prefix and single-character wildcards let one pattern cover tag names such as
     * rule_upd_time or filter-rule-upd-time.
     */
    private static final Pattern XML_RULE_UPDATE_TIME_REGEX = Pattern.compile("<.*?rule.upd.time>\\d+<\\/.*?rule.upd.time>");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.PFSENSE_2);
    }

    @Override
    public String filterDynamicContent(String original) {
        return new TextBackupFilterHelper(original)
                .filterWholeBackup(XML_TIME_REGEX)
                .filterWholeBackup(XML_RULE_UPDATE_TIME_REGEX)
                .getResult();
    }
}

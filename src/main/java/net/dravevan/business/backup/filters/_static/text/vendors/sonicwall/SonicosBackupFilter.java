/*
 * Hides clock, uptime, last editor, long password or secret values and the checksum in SonicOS
 * exports, chaining the helper's lead-line, whole-backup and trail-line filters, passing 10 to the
 * lead and trail ones.
 */
package net.dravevan.business.backup.filters._static.text.vendors.sonicwall;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class SonicosBackupFilter implements TextBackupFilter {

    /**
     * Multiline mode is on only for the caret, so the key must start a line; the lazy group stops
     * at the first closing quote.
     */
    private static final Pattern FILTER_REGEX_1 = Pattern.compile("(?m)^(?-m)system-time \"(.+?)\"");
    private static final Pattern FILTER_REGEX_2 = Pattern.compile("(?m)^(?-m)system-uptime \"(.+?)\"");
    private static final Pattern FILTER_REGEX_3 = Pattern.compile("(?m)^(?-m)last-modified-by \"(.+?)\"");
    /**
     * Matches lines such as "password 3," followed by 20 or more characters up to line end;
     * shorter values are not matched.
     */
    private static final Pattern FILTER_REGEX_4 = Pattern.compile("(?:[Pp]assword|(?:[Ss]hared-)?[Ss]ecret) (?:default )?\\d+? ?, ?(.{20,})(?m)$(?-m)");
    private static final Pattern FILTER_REGEX_5 = Pattern.compile("checksum (.+?)(?m)$(?-m)");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.SONICWALL);
    }

    @Override
    public String filterDynamicContent(final String original) {
        return new TextBackupFilterHelper(original)
                .filterLeadLines(FILTER_REGEX_1, 10)
                .filterLeadLines(FILTER_REGEX_2, 10)
                .filterLeadLines(FILTER_REGEX_3, 10)
                .filterWholeBackup(FILTER_REGEX_4)
                .filterTrailLines(FILTER_REGEX_5, 10)
                .getResult();
    }
}

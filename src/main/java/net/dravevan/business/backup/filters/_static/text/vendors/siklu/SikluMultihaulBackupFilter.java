/*
 * Removes traffic counters, temperatures, the device clock and uptime from Siklu MultiHaul backups
 * by chaining the shared helper's whole-backup filter over four patterns and returning the
 * helper's result.
 */
package net.dravevan.business.backup.filters._static.text.vendors.siklu;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class SikluMultihaulBackupFilter implements TextBackupFilter {

    /**
     * Multiline mode anchors each match at a line start followed by horizontal whitespace; for "
     * in-no-rule-discards 7;" group 1 is "7".
     */
    private static final Pattern FILTER_REGEX_1 = Pattern
            .compile("(?m)^\\h+(?:in|out)-(?:octets|pkts|(?:no-rule-)?discards|errors) (\\d+);");
    private static final Pattern FILTER_REGEX_2 = Pattern.compile("(?:modem|rf)-temperature\\h(\\d+);");

    /**
     * The lazy group here and below ends at the first semicolon, and cannot cross a line break.
     */
    private static final Pattern FILTER_REGEX_3 = Pattern.compile("date-and-time (.+?);");
    /**
     * For "uptime 3d 4h; x;" group 1 is "3d 4h".
     */
    private static final Pattern FILTER_REGEX_4 = Pattern.compile("uptime (.+?);");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.SIKLU_MULTIHAUL);
    }

    @Override
    public String filterDynamicContent(final String original) {
        return new TextBackupFilterHelper(original).filterWholeBackup(FILTER_REGEX_1)
                .filterWholeBackup(FILTER_REGEX_2)
                .filterWholeBackup(FILTER_REGEX_3)
                .filterWholeBackup(FILTER_REGEX_4)
                .getResult();
    }
}

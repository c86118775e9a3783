/*
 * Blanks out changing status values in HP 1920S backups. Two patterns are handed to the text
 * backup filter helper in turn, so the second one works on the output of the first. The chain ends
 * with getResult.
 */
package net.dravevan.business.backup.filters._static.text.vendors.hp;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Filter to disable line: System Up Time and Current SNTP Sync on HP 1920S devices.
 */
public final class Hp1920sBackupFilter implements TextBackupFilter {

    /**
     * Matches a "! System Up Time" header case-insensitively and captures the quoted uptime, which
     * must end in "sec" or "secs". For ! System Up Time "2 days 3 hrs 4 mins 5 secs", group 1 is
     * the whole quoted text.
     */
    private static final Pattern FILTER_REGEX_1 = Pattern.compile("(?i)! ?System Up ?Time\\h+(\"(?:.{1,6} .{2,6})*?.+?secs?\")");
    /**
     * Group 1 is everything after "Time:" and its spaces, up to the end of a "! Current SNTP Sync
     * ... Time:" line.
     */
    private static final Pattern FILTER_REGEX_2 = Pattern.compile("(?i)! ?Current SNTP Sync.+Time:\\h++(.+)");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.HP_1920S);
    }

    @Override
    public String filterDynamicContent(String original) {
        return new TextBackupFilterHelper(original)
                .filterLeadLines(FILTER_REGEX_1, 10)
                .filterLeadLines(FILTER_REGEX_2, 10)
                .getResult();
    }
}

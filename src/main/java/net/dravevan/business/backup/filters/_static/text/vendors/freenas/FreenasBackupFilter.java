/*
 * Targets three kinds of SQL INSERT rows in FREENAS and TRUENAS backups by chaining three
 * whole-backup patterns through the helper in order.
 */
package net.dravevan.business.backup.filters._static.text.vendors.freenas;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class FreenasBackupFilter implements TextBackupFilter {

    /**
     * Each pattern is case-insensitive and multiline and must match one whole INSERT line; here
     * the lazy {45} group skips 45 comma-terminated fields, so group 1 is the quoted 46th value.
     */
    private static final Pattern FILTER_REGEX_1 = Pattern.compile("(?im)^\\h*INSERT INTO storage_replication VALUES\\((?:.+?,){45}'(.+?)'.+?;$");
    private static final Pattern FILTER_REGEX_2 = Pattern.compile("(?im)^\\h*INSERT INTO system_alert VALUES\\((.+?)\\);$");
    /**
     * Group 1 is the quoted table name and group 2 the value after the comma, so VALUES('t',42)
     * gives 't' and '42'.
     */
    private static final Pattern FILTER_REGEX_3 = Pattern.compile("(?im)^\\h*INSERT INTO sqlite_sequence VALUES\\(\\'(.+?)\\',{1}(.+?)\\);$");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        final Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.FREENAS);
        compatibleDevices.add(DeviceType.TRUENAS);
        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(final String original) {
        return new TextBackupFilterHelper(original)
                .filterWholeBackup(FILTER_REGEX_1)
                .filterWholeBackup(FILTER_REGEX_2)
                .filterWholeBackup(FILTER_REGEX_3)
                .getResult();
    }

}

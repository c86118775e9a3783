/*
 * Handles CISCO_CATOS_SWITCH backups with one lead-line helper step on the "#time" header, using a
 * count of 15, and returns the helper's result.
 */
package net.dravevan.business.backup.filters._static.text.vendors.cisco;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

/**
 * CISCO_CATOS_SWITCH filter implementation (Text filter)
 */
public final class CiscoCatosBackupFilter implements TextBackupFilter {

    /**
     * Multiline mode ties ^ and $ to line bounds, and \h allows tabs or spaces around the colon.
     * For "#time: Mon Jan 5 2017", group 1 is "Mon Jan 5 2017", stopping at the line end.
     */
    private static final Pattern TIME_REGEX = Pattern.compile("(?m)^#time\\h*:\\h*(.+?)$");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.CISCO_CATOS_SWITCH);
    }

    @Override
    public String filterDynamicContent(String currentBackupContent) {
        return new TextBackupFilterHelper(currentBackupContent)
                .filterLeadLines(TIME_REGEX, 15)
                .getResult();
    }
}

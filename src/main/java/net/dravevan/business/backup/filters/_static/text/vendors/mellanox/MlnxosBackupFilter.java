/*
 * Targets the time on a Generated comment line in MLNX-OS backups by passing one pattern and a
 * limit of 10 to the helper's lead-line filter.
 */
package net.dravevan.business.backup.filters._static.text.vendors.mellanox;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Applies supplemental filters to overall backups without deleting data.
 */
public final class MlnxosBackupFilter implements TextBackupFilter {

    /**
     * Without the m flag or anchors this can match inside any line; for ## Generated at 01:02:03
     * UTC group 1 is at 01:02:03 UTC, and an hh:mm:ss time is required.
     */
    private static final Pattern FILTER_REGEX = Pattern.compile("(?i)#+ Generated (.+\\d{2}:\\d{2}:\\d{2}.*)");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.MELLANOX_MLNXOS);
    }

    @Override
    public String filterDynamicContent(String original) {
        return new TextBackupFilterHelper(original)
                .filterLeadLines(FILTER_REGEX, 10)
                .getResult();
    }
}

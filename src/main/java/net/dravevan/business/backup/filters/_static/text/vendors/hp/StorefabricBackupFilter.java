/*
 * Hides the generation time stamp in HPE Storefabric backups by passing one case-insensitive
 * pattern and a count of 10 to the text backup filter helper.
 */
package net.dravevan.business.backup.filters._static.text.vendors.hp;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Filter to disable line: ###   Generated 2017/01/23 16:45:33 on HPE Storefabric.
 */
public final class StorefabricBackupFilter implements TextBackupFilter {

    /**
     * Group 1 runs from after "Generated " to the end of the line. It must contain 2 to 4 digits,
     * a slash, 2 digits, a slash and 2 digits, with at least one character before them.
     */
    private static final Pattern FILTER_REGEX = Pattern.compile("(?i)#+ Generated (.+\\d{2,4}\\/\\d{2}\\/\\d{2}.*)");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.HPE_STOREFABRIC);
    }

    @Override
    public String filterDynamicContent(String original) {
        return new TextBackupFilterHelper(original)
                .filterLeadLines(FILTER_REGEX, 10)
                .getResult();
    }
}

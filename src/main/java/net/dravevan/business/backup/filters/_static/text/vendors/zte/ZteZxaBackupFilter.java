/*
 * Removes stamps from ZTE_ZXA backups: filterDynamicContent runs the text through a
 * TextBackupFilterHelper with each pattern in turn, both with the argument 10.
 */
package net.dravevan.business.backup.filters._static.text.vendors.zte;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class ZteZxaBackupFilter implements TextBackupFilter {

    /**
     * Captures a fixed-width hh:mm:ss time and nn/nn/nnnn date after 'timestamp write:',
     * 'Timestamp_write:' or 'timestamp-write:'.
     */
    private static final Pattern FILTER_REGEX_1 = Pattern.compile(
        "[Tt]imestamp[\\-_ ]write: ?(\\d{2}:\\d{2}:\\d{2} \\d{2}\\/\\d{2}\\/\\d{4})");

    /**
     * Case-insensitive; on a line starting '!configuration saved at' or '!last configuration
     * change at' it captures the rest of the line.
     */
    private static final Pattern FILTER_REGEX_2 = Pattern.compile(
        "(?im)^!(?-m)(?:last )?configuration (?:saved?|changed?) at (.++)");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.ZTE_ZXA);
    }

    @Override
    public String filterDynamicContent(final String original) {
        return new TextBackupFilterHelper(original)
            .filterLeadLines(FILTER_REGEX_1, 10)
            .filterLeadLines(FILTER_REGEX_2, 10)
            .getResult();
    }
}

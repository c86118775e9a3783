package net.dravevan.business.backup.filters._static.text;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core.backup.filter.text.TextBackupFilterRegistry;
import software.pritanor.core_api.shared.DeviceType;

/**
 * Provides a method to filter the dynamic content from backups.
 */
public class TextBackupFilterUtils {

    private static final Logger log = LoggerFactory.getLogger(TextBackupFilterUtils.class);

    private static final Map<DeviceType, TextBackupFilter> FILTERS = new HashMap<>();

    static {
        // Runs once on first use of this class, which also initializes the registry; after that
        // the map is only read.
        loadFilters();
    }

    private static void loadFilters() {
        for (TextBackupFilter textBackupFilter : (TextBackupFilterRegistry.getInstance().getFilterSet())) {
            Set<DeviceType> applicableDeviceTypes = textBackupFilter.getApplicableDeviceTypes();

            for (DeviceType deviceType : applicableDeviceTypes) {
                // When two filters list the same device type, the one iterated last replaces the
                // earlier mapping.
                FILTERS.put(deviceType, textBackupFilter);
            }
        }
    }

    /**
     * Filters dynamic content from the backup.
     *
     * @param original backup to filter
     * @return filtered backup, or the original if no filter applies to the device type
     */
    public static String filterDynamicContent(DeviceType deviceType, String original) {
        // A device type with no filter, including null, finds no entry, so the backup is returned
        // unchanged.
        final TextBackupFilter textBackupFilter = FILTERS.get(deviceType);

        if (Objects.nonNull(textBackupFilter)) {
            return textBackupFilter.filterDynamicContent(original);
        }

        return original;
    }
}

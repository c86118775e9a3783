package software.pritanor.core.backup.filter.binary;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters._static.binary.BinaryBackupFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.shared.DeviceType;

public final class BinaryBackupFilterRegistry {

    private static final Logger log = LoggerFactory.getLogger(BinaryBackupFilterRegistry.class);

    /**
     * Created eagerly when the class loads, so every caller shares this one registry.
     */
    private static final BinaryBackupFilterRegistry instance = new BinaryBackupFilterRegistry();

    private final Set<BinaryBackupFilter> filterSet = new HashSet<>();

    private BinaryBackupFilterRegistry() {
        log.debug("Loading binary backup dynamic content filters");
    }

    public static BinaryBackupFilterRegistry getInstance() {
        return instance;
    }

    /**
     * Returns the internal set itself, so a change made through it is seen by every user of the
     * registry.
     */
    public Set<BinaryBackupFilter> getFilterSet() {
        return this.filterSet;
    }

    /**
     * Filters the dynamic content of a binary backup with the filters registered for its device type.
     *
     * @return the filtered backup, or the original if no filter applies to the device type
     */
    public byte[] filterDynamicContent(DeviceType deviceType, byte[] original) {
        byte[] result = original;
        for (BinaryBackupFilter filter : this.filterSet) {
            if (filter.getApplicableDeviceTypes().contains(deviceType)) {
                result = filter.filterDynamicContent(result);
            }
        }
        return result;
    }
}

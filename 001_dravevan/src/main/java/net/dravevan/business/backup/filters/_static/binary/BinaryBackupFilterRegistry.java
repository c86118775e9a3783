package net.dravevan.business.backup.filters._static.binary;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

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
}

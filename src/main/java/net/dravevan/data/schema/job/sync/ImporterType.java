/*
 * Lists the import sources, each with a display label.
 */
package net.dravevan.data.schema.job.sync;

import java.util.EnumSet;
import java.util.Set;

public enum ImporterType {

    ADDRESS_LIST("Address list"),
    CSV_FILE(".csv file"),
    NETWORK_SCAN("Network scan"),
    NETXMS("NetXMS"),
    ZABBIX("Zabbix"),
    POWERCODE("Powercode"),
    PANOPTA("Panopta"),
    PRTG("PRTG"),
    OBSERVIUM("Observium"),
    LIBRENMS("LibreNMS");

    /**
     * Holds every constant except the three local sources, so a constant added later joins this
     * set automatically.
     */
    public static final Set<ImporterType> NMS_IMPORT_TYPES =
            EnumSet.complementOf(EnumSet.of(ADDRESS_LIST, CSV_FILE, NETWORK_SCAN));

    private final String valueAsString;

    ImporterType(String valueAsString) {
        this.valueAsString = valueAsString;
    }

    @Override
    public String toString() {
        // Returns the display label, not the constant name, so string concatenation shows ".csv
        // file" for CSV_FILE.
        return valueAsString;
    }
}

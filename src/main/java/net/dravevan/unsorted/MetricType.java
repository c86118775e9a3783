package net.dravevan.unsorted;

public enum MetricType {

    /**
     * Deprecated constants stay in place; removing one would shift the ordinal of every later
     * metric.
     */
    @Deprecated
    USERS_LOGGED_COUNT,

    @Deprecated
    LICENSE_USED,

    @Deprecated
    LICENSE_AVAILABLE,
    UPTIME,

    DISCOVERIES_RAN,    // cumulative number of discoveries that ran
    BACKUPS_RAN,        // cumulative number of backups that ran
    IMPORTS_RAN,        // cumulative number of imports that ran

    DISCOVERY_DURATION_MIN, // minimum test discovery duration detected
    DISCOVERY_DURATION_AVG, // AVERAGE discovery duration detected
    DISCOVERY_DURATION_MAX, // MAXIMUM test discovery duration detected
    BACKUP_DURATION_MIN,    // minimum duration of the backup process
    BACKUP_DURATION_AVG,    // AVERAGE duration of the backup process
    BACKUP_DURATION_MAX,    // MAXIMUM duration of the backup process

    DEVICE_COUNT,   // actual number of devices in the system
    CREDENTIALS_COUNT,  // actual number of credentials in the system
    BACKUP_COUNT,   // number of all backups in the system

    REMOTE_CORE_ONLINE_COUNT,   // number of online remote cores

    ACTIVE_ZONES,
    ZONE_TOTAL,

    /**
     * Each *_RUNNING metric reports false when nothing runs, and a count otherwise.
     */
    DISCOVERIES_RUNNING,        // false / total number of discoveries running
    BACKUPS_RUNNING,            // false / total number of backups running
    NETWORK_SCAN_RUNNING,       // false /CIDR - network scan running, false / number of the CIDR subnets being network scanned
    CONFIG_PUSHES_RUNNING       // false / total number of the config pushes being run

}

/*
 * Lists job kinds; NONE and IMPORT are marked deprecated for callers.
 */
package net.dravevan.data.repository.device;

/**
 * Job types.
 */
public enum JobType {

    @Deprecated
    NONE,
    DISCOVERY,
    BACKUP,
    PUSH,
    SCAN,

    @Deprecated
    IMPORT,
}

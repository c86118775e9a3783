/*
 * Enumerates three sync states: IDLE, QUEUED and RUNNING.
 */
package net.dravevan.data.repository.job.sync.preset;

public enum SyncStatus {
    IDLE, QUEUED, RUNNING
}

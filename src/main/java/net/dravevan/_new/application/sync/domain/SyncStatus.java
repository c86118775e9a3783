/*
 * States a sync can be in: idle, queued or running.
 */
package net.dravevan._new.application.sync.domain;

public enum SyncStatus {
    IDLE, QUEUED, RUNNING
}

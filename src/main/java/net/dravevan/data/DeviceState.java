/*
 * Device states: none, preparing, and queued or running for discovery, backup or config push.
 */
package net.dravevan.data;

public enum DeviceState {

    NONE,
    PREPARING,
    QUEUED_DISCOVERY,
    QUEUED_BACKUP,
    QUEUED_CONFIG_PUSH,
    RUNNING_DISCOVERY,
    RUNNING_BACKUP,
    RUNNING_CONFIG_PUSH

}

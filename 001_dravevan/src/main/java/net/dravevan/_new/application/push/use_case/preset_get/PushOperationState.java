package net.dravevan._new.application.push.use_case.preset_get;

/**
 * Only RUNNING blocks preset removal.
 */
public enum PushOperationState {
    IDLE, RUNNING
}

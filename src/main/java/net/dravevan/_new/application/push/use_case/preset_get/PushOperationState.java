package net.dravevan._new.application.push.use_case.preset_get;

/**
 * Only RUNNING blocks preset removal. STOPPING is a cancelled operation whose remote jobs are
 * still winding down.
 */
public enum PushOperationState {
    IDLE, RUNNING, STOPPING
}

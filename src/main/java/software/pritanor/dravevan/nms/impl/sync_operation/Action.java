/*
 * Kinds of sync change for a device; NONE means nothing to perform.
 */
package software.pritanor.dravevan.nms.impl.sync_operation;

public enum Action {

    NONE,
    CREATE,
    UPDATE,
    DELETE

}

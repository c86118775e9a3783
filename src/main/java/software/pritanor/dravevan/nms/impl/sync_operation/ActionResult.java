/*
 * Outcomes of a licensing check; only APPROVED is treated as approval.
 */
package software.pritanor.dravevan.nms.impl.sync_operation;

public enum ActionResult {

    NONE,
    APPROVED,
    ZONE_NOT_FOUND,
    DEVICE_NOT_FOUND,
    DEVICE_ALREADY_EXIST,
    NO_LICENSES_AVAILABLE

}

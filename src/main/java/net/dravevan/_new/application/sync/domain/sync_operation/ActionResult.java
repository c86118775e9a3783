/*
 * Outcome of a licensing action; LocalDevice treats only APPROVED as approval.
 */
package net.dravevan._new.application.sync.domain.sync_operation;

public enum ActionResult {
	NONE,
	APPROVED,
	ZONE_NOT_FOUND,
	DEVICE_NOT_FOUND,
	DEVICE_ALREADY_EXIST,
	NO_LICENSES_AVAILABLE

}

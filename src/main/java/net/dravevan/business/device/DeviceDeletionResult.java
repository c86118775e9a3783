/*
 * Result type for a device deletion that declares no members.
 */
package net.dravevan.business.device;

public class DeviceDeletionResult {
}

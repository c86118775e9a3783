/*
 * Declares a single check that reports whether a device-variable operation is permitted.
 */
package net.dravevan.data.repository.device.device_variable;

public interface IDeviceVariableOperationPermit {

    boolean isPermitted();

}

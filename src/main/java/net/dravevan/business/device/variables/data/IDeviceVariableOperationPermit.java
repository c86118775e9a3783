/*
 * Single-method contract reporting whether an operation is permitted.
 */
package net.dravevan.business.device.variables.data;

public interface IDeviceVariableOperationPermit {
	boolean isPermitted();
}

/*
 * Wraps the outcome of a device variable operation: a permitted flag and message passed to the
 * parent result type, plus an optional typed payload. Callers build instances through the static
 * of factories, which either take an explicit message or derive one from the flag.
 */
package net.dravevan.business.device.variables.data;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import net.dravevan.data.repository.device.device_variable.AbstractDeviceVariableOperationResult;

/**
 * Result for Datastore operation with optional payload.
 */
@Getter
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class DeviceVariableOperationResult<DataResponseT> extends AbstractDeviceVariableOperationResult {

	/**
	 * Payload of the operation, exposed by Lombok as getGetData; it is null when built by the
	 * single-argument factory.
	 */
	private final DataResponseT getData;

	protected DeviceVariableOperationResult(
					final boolean isPermitted,
					final String errorMessage,
					final DataResponseT getData) {
		super(isPermitted, errorMessage);
		this.getData = getData;
	}

	public static <DataResponseT> DeviceVariableOperationResult<DataResponseT> of(
					final boolean isPermitted,
					final String errorMessage,
					final DataResponseT getData) {
		return new DeviceVariableOperationResult<>(isPermitted, errorMessage, getData);
	}

	public static <DataResponseT> DeviceVariableOperationResult<DataResponseT> of(
					final boolean permitted,
					final DataResponseT getData) {
		// The message follows the flag, e.g. of(false, x) carries "Invalid" with payload x.
		return new DeviceVariableOperationResult<>(permitted, permitted ? "Valid" : "Invalid", getData);
	}

	public static <DataResponseT> DeviceVariableOperationResult<DataResponseT> of(final boolean permitted) {
		// No payload is attached, so getGetData returns null.
		return new DeviceVariableOperationResult<>(permitted, permitted ? "Valid" : "Invalid", null);
	}
}

package net.dravevan.data.schema.device;

/**
 * Status of last job made to end with the device.
 *
 */
public enum DeviceJobStatus {
	/**
	 * There was never a job, or we didn't update this device status for any other reason.
	 */
	UNKNOWN,
	/**
	 * Last job on this device was successful.
	 */
	SUCCESSFUL,
	/**
	 * Last job on this device failed.
	 */
	FAILED,
}

/*
 * Builder-made record of a device address and description, with bound-credential and managed
 * flags.
 */
package net.dravevan.dto;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class DeviceCredentialInfo {

	private String address;
	private String description;
	private boolean boundDeviceCredential;
	private boolean managed;

}

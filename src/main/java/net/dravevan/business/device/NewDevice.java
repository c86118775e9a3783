/*
 * One device to create, compared by all fields, so duplicates merge in a set.
 */
package net.dravevan.business.device;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
@Builder
public final class NewDevice {

	@NonNull
	private String address;

	private String description;

	private String remoteUuid;

	/**
	 * Devices are managed unless the builder sets false.
	 */
	@Builder.Default
	private boolean managed = true;
}

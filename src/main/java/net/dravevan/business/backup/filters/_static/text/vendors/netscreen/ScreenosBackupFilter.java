/*
 * Filter for ScreenOS and Juniper NetScreen devices that leaves the backup text unchanged:
 * filterDynamicContent returns its input as is.
 */
package net.dravevan.business.backup.filters._static.text.vendors.netscreen;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class ScreenosBackupFilter implements TextBackupFilter {

	@Override
	public Set<DeviceType> getApplicableDeviceTypes() {
		// A new mutable set is built on each call, so each caller gets its own set holding the two
		// device types.
		final Set<DeviceType> compatibleDevices = new HashSet<>();
		compatibleDevices.add(DeviceType.SCREENOS);
		compatibleDevices.add(DeviceType.JUNIPER_NETSCREEN);
		return compatibleDevices;
	}

	@Override
	public String filterDynamicContent(final String original) {
		// no operation
		return original;
	}

}

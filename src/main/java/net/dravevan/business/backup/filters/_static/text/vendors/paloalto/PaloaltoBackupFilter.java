/*
 * Filter for Palo Alto firewall and Panorama devices that returns the backup text unchanged.
 */
package net.dravevan.business.backup.filters._static.text.vendors.paloalto;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class PaloaltoBackupFilter implements TextBackupFilter {

	@Override
	public Set<DeviceType> getApplicableDeviceTypes() {
		// A new mutable set is built on each call.
		final Set<DeviceType> compatibleDevices = new HashSet<>();
		compatibleDevices.add(DeviceType.PALOALTO_FIREWALL);
		compatibleDevices.add(DeviceType.PALOALTO_PANORAMA);
		return compatibleDevices;
	}

	@Override
	public String filterDynamicContent(final String original) {
		return original;
	}

}

/*
 * Pass-through filter for OcNOS switches: filterDynamicContent returns the backup text unchanged.
 */
package net.dravevan.business.backup.filters._static.text.vendors.osnos;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class OcnosBackupFilter implements TextBackupFilter {

	@Override
	public Set<DeviceType> getApplicableDeviceTypes() {
		// An immutable one-element set, so callers cannot add to it.
		return Collections.singleton(DeviceType.OCNOS_SWITCH);
	}

	@Override
	public String filterDynamicContent(final String original) {
		// no operation
		return original;
	}

}

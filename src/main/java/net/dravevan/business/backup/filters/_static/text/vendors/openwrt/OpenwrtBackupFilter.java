/*
 * Pass-through filter for OpenWrt devices: filterDynamicContent returns the backup text unchanged.
 */
package net.dravevan.business.backup.filters._static.text.vendors.openwrt;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class OpenwrtBackupFilter implements TextBackupFilter {

	@Override
	public Set<DeviceType> getApplicableDeviceTypes() {
		// The set is immutable and holds only the OpenWrt type.
		return Collections.singleton(DeviceType.OPENWRT);
	}

	@Override
	public String filterDynamicContent(final String original) {
		return original;
	}

}

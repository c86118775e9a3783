/*
 * Filter for Nokia ISAM and TiMOS backups that runs one timestamp pattern over the whole backup
 * through TextBackupFilterHelper and returns the helper's result.
 */
package net.dravevan.business.backup.filters._static.text.vendors.nokia;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class NokiaTimosBackupFilter implements TextBackupFilter {

	/**
	 * Case-insensitive match for a "#" line saying Generated or Finished; group 1 takes a
	 * three-letter day, three-letter month, one or two spaces, a one- or two-digit day, an
	 * hh:mm:ss time, a four-digit year and the rest of that line.
	 */
	private static final Pattern FILTER_REGEX = Pattern.compile(
			"(?i)# ?(?:Generated|Finished) ([a-z]{3} [a-z]{3} {1,2}\\d{1,2} \\d{2}:\\d{2}:\\d{2} \\d{4} .+)");

	@Override
	public Set<DeviceType> getApplicableDeviceTypes() {
		final Set<DeviceType> compatibleDevices = new HashSet<>();
		compatibleDevices.add(DeviceType.NOKIA_ISAM);
		compatibleDevices.add(DeviceType.NOKIA_TIMOS);
		return compatibleDevices;
	}

	@Override
	public String filterDynamicContent(final String original) {
		return new TextBackupFilterHelper(original)
				.filterWholeBackup(FILTER_REGEX)
				.getResult();
	}

}

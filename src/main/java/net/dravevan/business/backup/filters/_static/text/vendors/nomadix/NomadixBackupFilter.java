package net.dravevan.business.backup.filters._static.text.vendors.nomadix;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Backup file filter implementation for the vendor "Nomadix Inc", for the device types:
 * <ul>
 * <li>{@link DeviceType#NOMADIX_AG},</li>
 * <li>{@link DeviceType#NOMADIX_NSE}</li>
 * </ul>
 */
public final class NomadixBackupFilter implements TextBackupFilter {

	/**
	 * Group 1 is the flash write stamp: three-character weekday and month, day with optional
	 * padding space, a 5 to 8 character time field and a four-digit year.
	 */
	private static final Pattern FILTER_REGEX_1 = Pattern.compile("#.+flash.+written (.{3} .{3} {1,2}\\d{1,2} .{5,8} \\d{4})");
	/**
	 * (?m) anchors each line, so only a line holding just usg_reboot_num or usg_reboot_number with
	 * a decimal count matches. Group 1 is the count.
	 */
	private static final Pattern FILTER_REGEX_2 = Pattern.compile("(?m)^usg_reboot_num(?:ber)?=(\\d+)$");

	@Override
	public Set<DeviceType> getApplicableDeviceTypes() {
		final Set<DeviceType> compatibleDevices = new HashSet<>();
		compatibleDevices.add(DeviceType.NOMADIX_AG);
		compatibleDevices.add(DeviceType.NOMADIX_NSE);
		return compatibleDevices;
	}

	/**
	 * Filters the date of the last flash write and the count of reboots occurred up to the moment of taking the
	 * backup
	 *
	 * @param original original backup, not fully filtered
	 * @return filtered backup based on the regex: {@code FILTER_REGEX_1} and {@code FILTER_REGEX_2}
	 */
	@Override
	public String filterDynamicContent(final String original) {
		// The flash pattern goes through filterLeadLines with a limit of 5. The reboot counter
		// goes through filterWholeBackup.
		return new TextBackupFilterHelper(original)
				.filterLeadLines(FILTER_REGEX_1, 5)
				.filterWholeBackup(FILTER_REGEX_2)
				.getResult();
	}

}

/*
 * Filter for Overture backups that finds the running configuration size line with one pattern run
 * over the whole backup.
 */
package net.dravevan.business.backup.filters._static.text.vendors.overture;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class OvertureBackupFilter implements TextBackupFilter {

	/**
	 * With (?m), $ matches at each line end; for "Running configuration file size=1234", group 1
	 * is "1234". The -, = or space before the value are optional.
	 */
	private static final Pattern FILTER_REGEX_1 = Pattern.compile("(?im)Running configuration.+?size\\h?[\\-=]?(.+?)$");

	@Override
	public Set<DeviceType> getApplicableDeviceTypes() {
		return Collections.singleton(DeviceType.OVERTURE);
	}

	@Override
	public String filterDynamicContent(final String original) {
		return new TextBackupFilterHelper(original)
				.filterWholeBackup(FILTER_REGEX_1)
				.getResult();
	}

}

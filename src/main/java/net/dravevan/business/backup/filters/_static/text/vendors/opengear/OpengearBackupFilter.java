/*
 * Filter for Opengear console server backups that finds the backup's time element through a single
 * pattern run over the whole text.
 */
package net.dravevan.business.backup.filters._static.text.vendors.opengear;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public class OpengearBackupFilter implements TextBackupFilter {

	/**
	 * Needs a literal \n right after <backup>, so a \r\n line break does not match; group 1
	 * captures the digits in <time>, and ++ keeps them from backtracking.
	 */
	private static final Pattern FILTER_REGEX = Pattern.compile("<backup>\\n\\h*<time>(\\d++)</time>");

	@Override
	public Set<DeviceType> getApplicableDeviceTypes() {
		return Collections.singleton(DeviceType.OPENGEAR_CONSOLE_SERVER);
	}

	@Override
	public String filterDynamicContent(final String original) {
		return new TextBackupFilterHelper(original)
				.filterWholeBackup(FILTER_REGEX)
				.getResult();
	}

}

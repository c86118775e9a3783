/*
 * Filter for Patton SmartNode backups that passes one timestamp pattern and a limit of 10 to
 * filterLeadLines on TextBackupFilterHelper.
 */
package net.dravevan.business.backup.filters._static.text.vendors.patton;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class PattonSmartnodeBackupFilter implements TextBackupFilter {

	/**
	 * Group 1 starts with a yyyy-mm-dd date and ends with a time of one- or two-digit fields
	 * followed by at least one space, all between "# " and a closing "#".
	 */
	private static final Pattern FILTER_REGEX = Pattern.compile("# (\\d{4}-\\d{2}-\\d{2}.+\\d{1,2}:\\d{1,2}:\\d{1,2} +?) ?#");

	@Override
	public Set<DeviceType> getApplicableDeviceTypes() {
		return Collections.singleton(DeviceType.PATTON_SMARTNODE);
	}

	@Override
	public String filterDynamicContent(final String original) {
		return new TextBackupFilterHelper(original)
				.filterLeadLines(FILTER_REGEX, 10)
				.getResult();
	}

}

/*
 * Filter for Omnitron RuggedNet backups that runs a set of patterns over the whole backup to find
 * readings that change between runs, such as voltages, currents, temperatures, utilisation,
 * uptimes, optical power and status lines. The result comes from TextBackupFilterHelper.
 */
package net.dravevan.business.backup.filters._static.text.vendors.omnitron;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class OmnitronRuggednetBackupFilter implements TextBackupFilter {

	/**
	 * Every pattern is case-insensitive and most capture the value after a colon to the end of the
	 * line with a possessive .++. The date-stamped pattern and the "user N status" pattern have no
	 * capture group. A HashSet gives no fixed iteration order, so no pattern may rely on another
	 * running first.
	 */
	private static final Set<Pattern> FILTER_REGEX = Sets.newHashSet(
			Pattern.compile("(?i)voltage (?:in|out).*?: ?(.++)"),
			Pattern.compile("(?i)(?:total|bias) current: ?(.++)"),
			Pattern.compile("(?i)temperature: ?(.++)"),
			Pattern.compile("(?i)(?:cpu|ram|flash) util.+: ?(.++)"),
			Pattern.compile("(?i)Port mode is .+?: .+? \\((.+?)\\)"),
			Pattern.compile("(?i)time .+? day:\\h+?(.++)"),
			Pattern.compile("(?i)sysuptime:\\h+?(.++)"),
			Pattern.compile("(?i)link length: ?(.++)"),
			Pattern.compile("(?i)vcc: ?(.++)"),
			Pattern.compile("(?i)(?:tx|rx)?\\h+?power: ?(.++)"),
			Pattern.compile("(?i)(?i)\\d{2}\\/\\d{2}\\/\\d{4}.+?\\d+:\\h+.++"),
			Pattern.compile("(?i)user \\d+ status\\h+.+? active for .++"),
			Pattern.compile("(?i)lldp (?:pdus|port).+?:\\h+(.++)"),
			Pattern.compile("(?i)time server .+ status:\\h+(.++)")
	);

	@Override
	public Set<DeviceType> getApplicableDeviceTypes() {
		// Collections.singleton gives an immutable one-element set, so callers cannot add device
		// types to it.
		return Collections.singleton(DeviceType.OMNITRON_RUGGEDNET);
	}

	@Override
	public String filterDynamicContent(final String original) {
		return new TextBackupFilterHelper(original)
				.filterWholeBackup(FILTER_REGEX)
				.getResult();
	}

}

/*
 * Filter for OPNsense XML backups that runs two patterns in turn over the whole backup, one for
 * plain time elements and one for rule update time elements.
 */
package net.dravevan.business.backup.filters._static.text.vendors.opnsense;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class OpnsenseBackupFilter implements TextBackupFilter {

	private static final Pattern XML_TIME_REGEX = Pattern.compile("<time>\\d+<\\/time>");
	/**
	 * Each dot matches any single character, so a tag such as <xrule_upd_time>42</xrule_upd_time>
	 * matches as well as <xrule.upd.time>. Neither pattern has a capture group.
	 */
	private static final Pattern XML_RULE_UPDATE_TIME_REGEX = Pattern.compile("<.*?rule.upd.time>\\d+<\\/.*?rule.upd.time>");

	@Override
	public Set<DeviceType> getApplicableDeviceTypes() {
		return Collections.singleton(DeviceType.OPNSENSE);
	}

	@Override
	public String filterDynamicContent(final String original) {
		// The plain time pattern runs first and the rule update pattern runs on what the first
		// pass leaves.
		return new TextBackupFilterHelper(original)
				.filterWholeBackup(XML_TIME_REGEX)
				.filterWholeBackup(XML_RULE_UPDATE_TIME_REGEX)
				.getResult();
	}

}

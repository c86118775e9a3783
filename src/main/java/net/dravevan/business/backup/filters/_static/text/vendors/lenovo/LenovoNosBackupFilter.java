/*
 * Targets the values of administrator password, enable password and TACACS server key lines in
 * backups of five Lenovo and IBM switch families. Each pattern goes in turn to the helper's
 * whole-backup filter, and getResult returns the text after all three.
 */
package net.dravevan.business.backup.filters._static.text.vendors.lenovo;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Applies supplemental filters to overall backups without deleting data.
 */
public final class LenovoNosBackupFilter implements TextBackupFilter {

    /**
     * For access user administrator-password "abc", the hyphen or blank before password matches,
     * the quote is optional, and group 1 lazily captures abc up to the closing quote or line end.
     */
    private static final Pattern FILTER_REGEX_1 = Pattern.compile("(?im)^access user administrator[\\h\\-]password\\h?\\\"?(.+?)(?:\\\"|$)");
    private static final Pattern FILTER_REGEX_2 = Pattern.compile("(?im)^enable[\\h\\-]password\\h?\\\"?(.+?)(?:\\\"|$)");
    /**
     * e?key also accepts ekey; for tacacs-server primary-host h1 key "abc", the lazy gap takes the
     * blank, the quote is skipped and group 1 is abc.
     */
    private static final Pattern FILTER_REGEX_3 = Pattern.compile("(?im)^tacacs-server (?:primary|secondary)-host.+?e?key.+?\\\"?(.+?)(?:\\\"|$)");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        final Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.LENOVO_RACKSWITCH);
        compatibleDevices.add(DeviceType.LENOVO_FLEX_SYSTEM_FABRIC);
        compatibleDevices.add(DeviceType.LENOVO_FLEXSWITCH);
        compatibleDevices.add(DeviceType.IBM_RACKSWITCH);
        compatibleDevices.add(DeviceType.IBM_FLEX_SYSTEM_FABRIC);

        return compatibleDevices;
    }

    @Override
    public String filterDynamicContent(String original) {
        return new TextBackupFilterHelper(original)
                .filterWholeBackup(FILTER_REGEX_1)
                .filterWholeBackup(FILTER_REGEX_2)
                .filterWholeBackup(FILTER_REGEX_3)
                .getResult();
    }

}

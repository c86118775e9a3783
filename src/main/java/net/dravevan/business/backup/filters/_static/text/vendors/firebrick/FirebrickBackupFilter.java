/*
 * Registers for FIREBRICK devices and passes each backup through the helper's leading-line filter
 * with one pattern aimed at the timestamp attribute of the config element.
 */
package net.dravevan.business.backup.filters._static.text.vendors.firebrick;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class FirebrickBackupFilter implements TextBackupFilter {

    /**
     * Starts at a line beginning with '<config ', may span lines, and ends at a '>' that closes a
     * line; group 1 is the timestamp attribute's value, which must sit on one line.
     */
    private static final Pattern FILTER_REGEX = Pattern.compile("(?m)^(?-m)<config (?s).+?(?-s) ?timestamp=\"(.+?)\"(?s).*(?-s)>(?m)$(?-m)");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.FIREBRICK);
    }

    @Override
    public String filterDynamicContent(String original) {
        return new TextBackupFilterHelper(original)
                .filterLeadLines(FILTER_REGEX, 15)
                .getResult();
    }

}

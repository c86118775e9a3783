/*
 * Clears "option portnum" and "option ts" lines from IgniteNet MetroLinq backups with a direct
 * regex replace, without using the text backup filter helper.
 */
package net.dravevan.business.backup.filters._static.text.vendors.ignitenet;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class IgnitenetMetrolinqBackupFilter implements TextBackupFilter {

    // matches whole "option portnum" / "option ts" lines, which change between backups
    private static final Pattern FILTER_REGEX = Pattern.compile("(?m)^(?-m) *+option (?:portnum|ts) ['\"]?\\d++['\"]? *+\\n");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.IGNITENET_METROLINQ);
    }

    @Override
    public String filterDynamicContent(final String text) {
        // Each matched line becomes a bare "\n", so the line count stays the same. For example, "
        // option ts '42'\n" turns into an empty line. A last line with no trailing newline does
        // not match and is kept.
        return FILTER_REGEX.matcher(text).replaceAll("\n");
    }
}

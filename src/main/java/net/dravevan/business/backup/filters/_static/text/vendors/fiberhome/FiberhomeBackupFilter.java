/*
 * Declares that it handles only the FIBERHOME device type and runs each backup through the
 * helper's trailing-line filter with one timestamp pattern.
 */
package net.dravevan.business.backup.filters._static.text.vendors.fiberhome;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class FiberhomeBackupFilter implements TextBackupFilter {

    /**
     * Case-insensitive 'save time' and a colon with optional spaces, then group 1 holds a
     * yyyy-mm-dd hh:mm:ss stamp plus trailing spaces that must end the line.
     */
    private static final Pattern FILTER_REGEX = Pattern.compile("(?i)save time\\h*:\\h*(\\d{4}-\\d{2}-\\d{2}\\h*\\d{2}:\\d{2}:\\d{2}\\h*)(?m)$(?-m)");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.FIBERHOME);
    }

    @Override
    public String filterDynamicContent(String original) {
        return new TextBackupFilterHelper(original)
                .filterTrailLines(FILTER_REGEX, 10)
                .getResult();
    }

}

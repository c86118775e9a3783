/*
 * Pairs the ADIT device type with one "created on" pattern that TextBackupFilterHelper applies
 * with a limit of 10.
 */
package net.dravevan.business.backup.filters._static.text.vendors.adit;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class AditBackupFilter implements TextBackupFilter
{
    /**
     * Allows an optional leading dash and any horizontal whitespace; only the C may be either
     * case, so "CREATED ON" does not match, and the group takes the rest of the line.
     */
    private static final Pattern FILTER_REGEX = Pattern.compile("-?\\h*[Cc]reated on (.+)");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes()
    {
        return Collections.singleton(DeviceType.ADIT);
    }

    @Override
    public String filterDynamicContent(final String original)
    {
        return new TextBackupFilterHelper(original).filterLeadLines(FILTER_REGEX, 10).getResult();
    }

}

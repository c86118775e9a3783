/*
 * Pairs ARRAY_LOAD_BALANCER with one pattern for a "#version" header carrying a "build on" or
 * "built on" stamp, applied through TextBackupFilterHelper with a limit of 5.
 */
package net.dravevan.business.backup.filters._static.text.vendors.array;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public class ArrayBackupFilter implements TextBackupFilter
{
    /**
     * (?m) makes ^ and $ match at each line, so "#version" must open its line. The lazy ".+?"
     * stops at the first "build on" or "built on", and the group runs to that line's end.
     */
    private static final Pattern FILTER_REGEX_1 = Pattern.compile("(?im)^#version.+?buil[dt] on (.+)$");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes()
    {
        return Collections.singleton(DeviceType.ARRAY_LOAD_BALANCER);
    }

    @Override
    public String filterDynamicContent(final String original)
    {
        return new TextBackupFilterHelper(original).filterLeadLines(FILTER_REGEX_1, 5).getResult();
    }
}

/*
 * Pairs ARRIS_CER with one pattern for a timeGenerated=<...> value, applied through
 * TextBackupFilterHelper with a limit of 5.
 */
package net.dravevan.business.backup.filters._static.text.vendors.arris;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

public final class ArrisCerBackupFilter implements TextBackupFilter
{
    /**
     * The lazy group stops at the first ">", so "timeGenerated=<X> rest" captures only "X"; the
     * key itself is matched case-insensitively.
     */
    private static final Pattern FILTER_REGEX = Pattern.compile("(?i)timeGenerated=<(.+?)>");

    @Override
    public Set<DeviceType> getApplicableDeviceTypes()
    {
        return Collections.singleton(DeviceType.ARRIS_CER);
    }

    @Override
    public String filterDynamicContent(final String original)
    {
        return new TextBackupFilterHelper(original).filterLeadLines(FILTER_REGEX, 5).getResult();
    }
}

package net.dravevan.business.backup.filters._static.text.vendors.aviat;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;

import software.pritanor.core_api.shared.DeviceType;

/**
 * AVIAT_WTM backup filter implementation (Text filter). This filter is set to be compatible with all versions
 */
public final class AviatWtmBackupFilter implements TextBackupFilter {

    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        return Collections.singleton(DeviceType.AVIAT_WTM);
    }

    @Override
    public String filterDynamicContent(final String currentBackupContent) {
        // The helper is built and read back with no filter step chained, so the result depends
        // only on what the helper itself does with the content.
        return new TextBackupFilterHelper(currentBackupContent)
                .getResult();
    }
}

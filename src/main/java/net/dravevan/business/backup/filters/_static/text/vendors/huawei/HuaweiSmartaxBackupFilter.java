/*
 * Leaves Huawei SmartAX backup text untouched: the filter applies only to that device type and
 * returns its input as it is.
 */
package net.dravevan.business.backup.filters._static.text.vendors.huawei;

import java.util.Collections;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

public final class HuaweiSmartaxBackupFilter implements TextBackupFilter {
    @Override
    public Set<DeviceType> getApplicableDeviceTypes() {
        // Collections.singleton gives an immutable one-element set.
        return Collections.singleton(DeviceType.HUAWEI_SMARTAX);
    }

    @Override
    public String filterDynamicContent(final String text) {
        return text;
    }


}

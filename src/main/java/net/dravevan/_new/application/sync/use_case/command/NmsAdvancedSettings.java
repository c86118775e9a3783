/*
 * Holds an optional id plus the Zabbix address and description priorities for an NMS sync. The
 * public builder(...) takes both priorities up front so neither can be left out. The plain Lombok
 * builder stays reachable as internalBuilder, and the constructor is package-private.
 */
package net.dravevan._new.application.sync.use_case.command;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.data.schema.job.sync.zabbix.ZabbixAddressPriority;
import net.dravevan.data.schema.job.sync.zabbix.ZabbixDescriptionPriority;

@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
@Builder(builderClassName = "NmsAdvancedSettingsBuilder", builderMethodName = "internalBuilder")
public final class NmsAdvancedSettings {
    /**
     * This field is not required, and builder(...) leaves it null unless id(...) is also called.
     */
    private final Long id;

    public static NmsAdvancedSettingsBuilder builder(
            @NonNull ZabbixAddressPriority addressPriority, @NonNull ZabbixDescriptionPriority descriptionPriority) {
        return internalBuilder()
                .addressPriority(addressPriority)
                .descriptionPriority(descriptionPriority);
    }

    @NonNull
    private final ZabbixAddressPriority addressPriority;
    @NonNull
    private final ZabbixDescriptionPriority descriptionPriority;

    @Override
    public String toString() {
        return "NmsAdvancedSettings{id=" + id
                + ", addressPriority=" + addressPriority
                + ", descriptionPriority=" + descriptionPriority
                + '}';
    }
}

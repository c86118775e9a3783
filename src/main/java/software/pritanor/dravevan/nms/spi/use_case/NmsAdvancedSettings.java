/*
 * Immutable advanced sync settings holding an optional id plus the Zabbix address and description
 * priorities. The public builder entry point takes both priorities up front, and Lombok's null
 * checks reject a null priority there or at build() with a NullPointerException.
 */
package software.pritanor.dravevan.nms.spi.use_case;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.data.schema.job.sync.zabbix.ZabbixAddressPriority;
import net.dravevan.data.schema.job.sync.zabbix.ZabbixDescriptionPriority;

@Getter
@Builder(builderClassName = "NmsAdvancedSettingsBuilder", builderMethodName = "internalBuilder")
public final class NmsAdvancedSettings {

    /**
     * Stays null unless the generated id setter is called on the builder, because the factory
     * method never sets it.
     */
    private final Long id;

    @NonNull
    private final ZabbixAddressPriority addressPriority;

    @NonNull
    private final ZabbixDescriptionPriority descriptionPriority;

    /**
     * Returns a builder with both required priorities already set, so callers add only the id
     * before build().
     */
    public static NmsAdvancedSettingsBuilder builder(@NonNull ZabbixAddressPriority addressPriority,
                                                     @NonNull ZabbixDescriptionPriority descriptionPriority) {

        return internalBuilder()
                .addressPriority(addressPriority)
                .descriptionPriority(descriptionPriority);
    }

    @Override
    public String toString() {
        return "NmsAdvancedSettings{id=" + id + ", addressPriority=" + addressPriority + ", descriptionPriority="
                + descriptionPriority + '}';
    }
}

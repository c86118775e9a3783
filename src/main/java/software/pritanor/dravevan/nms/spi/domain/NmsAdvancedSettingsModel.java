/*
 * Mutable holder for two Zabbix priority settings, the address priority and the description
 * priority, along with an id and a creation time. Both priorities can be changed after creation
 * through their update methods.
 */
package software.pritanor.dravevan.nms.spi.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import net.dravevan.data.schema.job.sync.zabbix.ZabbixAddressPriority;
import net.dravevan.data.schema.job.sync.zabbix.ZabbixDescriptionPriority;

@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class NmsAdvancedSettingsModel {

    private Long id;

    private Long createTime;

    /**
     * Lombok checks this field in the all-args constructor, and so in build(), but the no-args
     * constructor leaves it null.
     */
    @NonNull
    private ZabbixAddressPriority zabbixAddressPriority;

    @NonNull
    private ZabbixDescriptionPriority zabbixDescriptionPriority;

    /**
     * Assigns the value as given; no null check runs here, unlike on the constructor path.
     */
    public void updateAddressPriority(ZabbixAddressPriority addressPriority) {
        this.zabbixAddressPriority = addressPriority;
    }

    public void updateDescriptionPriority(ZabbixDescriptionPriority descriptionPriority) {
        this.zabbixDescriptionPriority = descriptionPriority;
    }

    @Override
    public String toString() {
        return "NmsAdvancedSettingsModel{" + "id=" + this.id + ", createTime=" + this.createTime
                + ", zabbixAddressPriority=" + this.zabbixAddressPriority + ", zabbixDescriptionPriority="
                + this.zabbixDescriptionPriority + '}';
    }

}

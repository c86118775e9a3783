/*
 * Mutable holder for a record id and two Zabbix priority choices that tune a sync. It defines no
 * equals or hashCode, so two instances with the same values compare by identity. Every field
 * starts null until its setter runs.
 */
package software.pritanor.dravevan.nms.impl.adapter.web.vaadin.dto;

import net.dravevan.data.schema.job.sync.zabbix.ZabbixAddressPriority;
import net.dravevan.data.schema.job.sync.zabbix.ZabbixDescriptionPriority;

public class NmsAdvancedSettingsDto {

    private Long id;
    private ZabbixAddressPriority zabbixAddressPriority;
    private ZabbixDescriptionPriority zabbixDescriptionPriority;

    /**
     * Fields are concatenated as they stand, so an unset id or priority prints as "null".
     */
    @Override
    public String toString() {
        return "NmsAdvancedSettingsDto{" +
                "id=" + id +
                ", zabbixAddressPriority=" + zabbixAddressPriority +
                ", zabbixDescriptionPriority=" + zabbixDescriptionPriority +
                '}';
    }

    public Long getId() {
        return id;
    }

    public ZabbixAddressPriority getZabbixAddressPriority() {
        return zabbixAddressPriority;
    }

    public ZabbixDescriptionPriority getZabbixDescriptionPriority() {
        return zabbixDescriptionPriority;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setZabbixAddressPriority(final ZabbixAddressPriority zabbixAddressPriority) {
        this.zabbixAddressPriority = zabbixAddressPriority;
    }

    public void setZabbixDescriptionPriority(final ZabbixDescriptionPriority zabbixDescriptionPriority) {
        this.zabbixDescriptionPriority = zabbixDescriptionPriority;
    }
}

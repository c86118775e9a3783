/*
 * Mutable bean holding an id together with two Zabbix priority choices, one for picking an address
 * and one for picking a description. Each of its three fields is exposed through a plain getter
 * and setter, with no checks or defaults.
 */
package net.dravevan._new.application.sync.adapter.web.vaadin.dto;

import net.dravevan.data.schema.job.sync.zabbix.ZabbixAddressPriority;
import net.dravevan.data.schema.job.sync.zabbix.ZabbixDescriptionPriority;

public class NmsAdvancedSettingsDto {
    /**
     * A boxed Long, so it stays null until set, for example before the settings have been stored.
     */
    private Long id;
    private ZabbixAddressPriority zabbixAddressPriority;
    private ZabbixDescriptionPriority zabbixDescriptionPriority;

    @Override
    public String toString() {
        // String concatenation prints any unset field as null, so an empty DTO shows as
        // NmsAdvancedSettingsDto{id=null, zabbixAddressPriority=null,
        // zabbixDescriptionPriority=null}.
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

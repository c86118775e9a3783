/*
 * Chooses an address from a Zabbix interface's ip and dns values, preferring the field named by
 * the priority.
 */
package net.dravevan._new.application.sync.adapter.importer.zabbix;

import java.util.Objects;

import lombok.NonNull;

import net.dravevan.data.schema.job.sync.zabbix.ZabbixAddressPriority;

import org.apache.commons.lang3.StringUtils;

final class AddressResolver {

    private AddressResolver() {
    }

    static String resolve(
            @NonNull ZabbixAddressPriority priority,
            @NonNull String ip,
            @NonNull String dns) {

        String address = "";

        // The fallback is set first and then overwritten by the preferred value when that value is
        // non-empty. For example, IP priority with an empty ip and dns 'host1' gives 'host1'; both
        // empty, or any other priority, gives an empty string rather than null.
        if (Objects.equals(priority, ZabbixAddressPriority.IP)) {
            address = StringUtils.isEmpty(dns) ? "" : dns;
            address = StringUtils.isEmpty(ip) ? address : ip;
        } else if (Objects.equals(priority, ZabbixAddressPriority.DNS)) {
            address = StringUtils.isEmpty(ip) ? "" : ip;
            address = StringUtils.isEmpty(dns) ? address : dns;
        }

        return address;
    }
}

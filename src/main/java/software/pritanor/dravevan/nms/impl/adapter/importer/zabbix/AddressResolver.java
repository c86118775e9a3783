/*
 * Picks one device address from a host's IP and DNS values by priority, falling back to the other
 * value when the preferred one is empty.
 */
package software.pritanor.dravevan.nms.impl.adapter.importer.zabbix;

import java.util.Objects;

import lombok.NonNull;

import net.dravevan.data.schema.job.sync.zabbix.ZabbixAddressPriority;

import org.apache.commons.lang3.StringUtils;

public final class AddressResolver {


    public static String resolve(@NonNull ZabbixAddressPriority priority, @NonNull String ip, @NonNull String dns) {

        String address = "";

        // The preferred value is assigned last so it overwrites the fallback; e.g. IP priority
        // with ip "" and dns "host1" gives "host1", and a priority other than IP or DNS returns
        // "".
        if (Objects.equals(priority, ZabbixAddressPriority.IP)) {

            // determine using IP address first, DNS as backup
            address = StringUtils.isEmpty(dns) ? address : dns;
            address = StringUtils.isEmpty(ip) ? address : ip;

        } else if (Objects.equals(priority, ZabbixAddressPriority.DNS)) {

            // determine using DNS address first, IP as backup
            address = StringUtils.isEmpty(ip) ? address : ip;
            address = StringUtils.isEmpty(dns) ? address : dns;

        }

        return address;
    }

    private AddressResolver() {
    }
}

/*
 * Chooses a device description from visible name, hostname and DNS name by priority, with the DNS
 * name as the last fallback in both handled cases.
 */
package software.pritanor.dravevan.nms.impl.adapter.importer.zabbix;

import java.util.Objects;

import lombok.NonNull;

import net.dravevan.data.schema.job.sync.zabbix.ZabbixDescriptionPriority;

import org.apache.commons.lang3.StringUtils;

final class DescriptionResolver {


    static String resolve(@NonNull ZabbixDescriptionPriority priority, @NonNull String visibleName,
                          @NonNull String hostname, @NonNull String dns) {

        // Starts from null rather than "" when DNS is empty, so all-empty input returns null, and
        // a priority other than the two handled returns the DNS name or null.
        String description = StringUtils.isEmpty(dns) ? null : dns;

        if (Objects.equals(priority, ZabbixDescriptionPriority.VISIBLE_NAME)) {

            // determine using visible name first, hostname and dns name as backup
            description = StringUtils.isEmpty(hostname) ? description : hostname;
            description = StringUtils.isEmpty(visibleName) ? description : visibleName;

        } else if (Objects.equals(priority, ZabbixDescriptionPriority.HOSTNAME)) {

            // determine using hostname first, visible name and dns name as backup
            description = StringUtils.isEmpty(visibleName) ? description : visibleName;
            description = StringUtils.isEmpty(hostname) ? description : hostname;

        }

        return description;
    }

    private DescriptionResolver() {
    }
}

/*
 * Chooses a host description from the visible name, hostname and dns, using dns as the last
 * fallback and returning null when none is set.
 */
package net.dravevan._new.application.sync.adapter.importer.zabbix;

import java.util.Objects;

import lombok.NonNull;

import net.dravevan.data.schema.job.sync.zabbix.ZabbixDescriptionPriority;

import org.apache.commons.lang3.StringUtils;

final class DescriptionResolver {

    private DescriptionResolver() {
    }

    static String resolve(
            @NonNull ZabbixDescriptionPriority priority,
            @NonNull String visibleName,
            @NonNull String hostname,
            @NonNull String dns) {

        // Each later assignment overrides this one, so the last non-empty value wins. VISIBLE_NAME
        // gives visibleName, then hostname, then dns; HOSTNAME swaps the first two; any other
        // priority gives dns or null.
        String description = StringUtils.isEmpty(dns) ? null : dns;

        if (Objects.equals(priority, ZabbixDescriptionPriority.VISIBLE_NAME)) {
            description = StringUtils.isEmpty(hostname) ? description : hostname;
            description = StringUtils.isEmpty(visibleName) ? description : visibleName;
        } else if (Objects.equals(priority, ZabbixDescriptionPriority.HOSTNAME)) {
            description = StringUtils.isEmpty(visibleName) ? description : visibleName;
            description = StringUtils.isEmpty(hostname) ? description : hostname;
        }

        return description;
    }
}

package software.pritanor.dravevan.nms.impl.adapter.importer.zabbix.client;

import lombok.Builder;
import lombok.Value;

/**
 * Zabbix host group as returned by hostgroup.get.
 */
@Value
@Builder
public class ZabbixGroup {

    String id;

    String name;
}

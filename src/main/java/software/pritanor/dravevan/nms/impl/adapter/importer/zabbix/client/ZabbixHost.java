package software.pritanor.dravevan.nms.impl.adapter.importer.zabbix.client;

import lombok.Builder;
import lombok.Value;

/**
 * Zabbix host from host.get, merged with the dns and ip of its main interface from
 * hostinterface.get. Status 1 marks a disabled host.
 */
@Value
@Builder
public class ZabbixHost {

    String hostname;

    String visibleName;

    Integer status;

    String dns;

    String ip;
}

/*
 * Client operations that the importer uses in order: login, group lookup by name, host lookup by
 * group ID, then logout, which declares no checked exception.
 */
package software.pritanor.dravevan.nms.impl.adapter.importer.zabbix.client;

import java.util.Set;

import software.pritanor.dravevan.nms.impl.adapter.importer.zabbix.ZabbixImporterException;

public interface ZabbixApi {

    void login(String username, String password) throws ZabbixImporterException;

    void logout();

    Set<ZabbixGroup> getGroups(Set<String> groupNames) throws ZabbixImporterException;

    Set<ZabbixHost> getHosts(Set<String> groupIds) throws ZabbixImporterException;
}

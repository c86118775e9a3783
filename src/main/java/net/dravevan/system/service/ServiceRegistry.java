/*
 * Holds system services and group services in two concurrent maps keyed by service name. They are
 * filled through the register methods and read by name or as whole collections. Registration is
 * first-wins: a service whose name is already in the same map is skipped with a warning, not
 * swapped in. Lookup by plain name checks group services first, so a group service hides a system
 * service of the same name.
 */
package net.dravevan.system.service;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple registry of all running/loaded services by the application.
 *
 */
@SuppressWarnings("unused")
public class ServiceRegistry {

    private static final Logger log = LoggerFactory.getLogger(ServiceRegistry.class);

    private final Map<String, SystemService> systemServices = new ConcurrentHashMap<>();
    private final Map<String, GroupService> groupServices = new ConcurrentHashMap<>();

    /**
     * @param serviceName to lookup
     *
     * @return service with {@code serviceName}
     */
    public Service getService(String serviceName) {
        // Returns null when the name is in neither map.
        Service service = getGroupService(serviceName);
        if (service != null) {
            return service;
        }
        return getSystemService(serviceName);
    }

    public SystemService getSystemService(String name) {
        return systemServices.get(name);
    }

    public GroupService getGroupService(String name) {
        return groupServices.get(name);
    }

    /**
     * @return all system services registered.
     */
    public Collection<SystemService> getSystemServices() {
        // ConcurrentHashMap.values() is a live view, so later registrations show up in a
        // collection already returned.
        return systemServices.values();
    }

    /**
     * @return all group services registered.
     */
    public Collection<GroupService> getGroupServices() {
        return groupServices.values();
    }

    /**
     * @param systemServices services to register.
     */
    public void registerSystemServices(Collection<SystemService> systemServices) {
        for (SystemService systemService : systemServices) {
            // Duplicates inside one argument collection are handled the same way; for two services
            // both named "a", the first is kept and the second only logs a warning.
            if (!this.systemServices.containsKey(systemService.getName())) {
                this.systemServices.put(systemService.getName(), systemService);
                log.debug("System service '{}' registered", systemService.getName());
            } else {
                log.warn("System service won't be registered. ServiceRegister already has '{}' service registered", systemService.getName());
            }
        }
    }

    /**
     * @param groupServices services to register.
     */
    public void registerGroupServices(Collection<GroupService> groupServices) {
        for (GroupService groupService : groupServices) {
            // Group names are checked only against group services, so a group and a system service
            // may share a name.
            if (!this.groupServices.containsKey(groupService.getName())) {
                this.groupServices.put(groupService.getName(), groupService);
                log.debug("Group service '{}' registered", groupService.getName());
            } else {
                log.warn("Group service won't be registered. ServiceRegister already has '{}' service registered.", groupService.getName());
            }
        }
    }

    @Override
    public String toString() {
        // toArray takes a snapshot of each map's values for printing.
        return "ServiceRegistry{" +
                "systemServices=" + Arrays.toString(systemServices.values().toArray()) +
                ", groupServices=" + Arrays.toString(groupServices.values().toArray()) +
                '}';
    }
}

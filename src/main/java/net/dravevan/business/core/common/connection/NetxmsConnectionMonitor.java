/*
 * Runs a periodic health check over NetXMS connections, keyed by a NetxmsConfig built from each
 * entity's address, port, username, password and proxy node id, so connections with equal keys
 * share one wrapper. add and remove update the concurrent map atomically through compute: a
 * wrapper is created on first use, then disconnected and dropped when its last connection leaves.
 * Once started, the scheduler calls ensureConnections at a fixed delay to check every wrapper, and
 * stopping cancels that schedule.
 */
package net.dravevan.business.core.common.connection;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.concurrent.ScheduledFuture;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.core.CoreProperties;
import net.dravevan.data.schema.zone.NetxmsProxyDataEntity;
import net.dravevan.system.service.AbstractGroupService;

import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.TaskScheduler;

@Slf4j
public class NetxmsConnectionMonitor extends AbstractGroupService {

    public static final String SERVICE_NAME = "NetXMS connection(s) monitor";

    @NonNull
    private final CoreProperties coreProperties;
    @NonNull
    private final TaskScheduler taskScheduler;
    @NonNull
    private final NetxmsSessionFactory netxmsSessionFactory;

    /**
     * Concurrent so the scheduled check can iterate while add and remove run on other threads;
     * iteration is weakly consistent, so a wrapper added during a pass may only be checked on the
     * next one.
     */
    private final Map<NetxmsConfig, NetxmsConnectionWrapper> map = Maps.newConcurrentMap();
    /**
     * Handle of the scheduled check; null before start and after stop.
     */
    private ScheduledFuture<?> future;

    @Override
    protected void doInit() {
        log.debug("[init] Service initialized");
    }

    @Override
    protected boolean doStart() {
        scheduleConnectionCheck();
        return true;
    }

    @Override
    protected void doStop() {
        if (future != null) {
            // Passing false lets a check already in progress finish instead of interrupting it.
            future.cancel(false);
            future = null;
        }
    }

    @Override
    public String getName() {
        return SERVICE_NAME;
    }

    private void scheduleConnectionCheck() {
        long delay = coreProperties.getNetxmsKeepAliveInterval();

        log.trace("Scheduling NetXMS connection(s) check with fixed delay '{}'", delay);

        // The delay is counted in milliseconds from the end of one run to the start of the next,
        // so slow checks never overlap.
        future = taskScheduler.scheduleWithFixedDelay(this::ensureConnections, delay);
    }

    public void add(NetxmsCoreConnection connection, boolean initialize) {
        NetxmsConfig config = createNetxmsConfig(connection.getNetxmsProxyData());

        log.trace("Adding new connection '{}' for '{}'", connection, config);

        // Create-or-join happens inside compute, so two concurrent adds with equal configs never
        // create two wrappers.
        NetxmsConnectionWrapper wrapper = map.compute(config, (existingConfig, existingWrapper) -> {
            if (existingWrapper == null) {
                log.trace("Creating new connection wrapper");
                existingWrapper = new NetxmsConnectionWrapper(existingConfig, netxmsSessionFactory);
            }

            existingWrapper.add(connection);

            return existingWrapper;
        });

        // Checks right away on the caller's thread, not on the next scheduled pass.
        if (initialize) {
            //to set initial connection state
            wrapper.ensureConnection();
        }
    }

    public void remove(NetxmsCoreConnection connection) {
        log.trace("Removing connection '{}'", connection);

        NetxmsConfig config = createNetxmsConfig(connection.getNetxmsProxyData());

        // Returning null from the remapping function deletes the entry, so an emptied wrapper is
        // disconnected and removed in one atomic step; a config with no entry is ignored.
        map.computeIfPresent(config, (existingConfig, wrapper) -> {
            wrapper.remove(connection);
            if (wrapper.isEmpty()) {
                wrapper.disconnect();
                return null;
            }

            return wrapper;
        });
    }

    void ensureConnections() {
        log.trace("Running NetXMS connection(s) check");

        if (map.isEmpty()) {
            log.trace("Nothing to check...");
            return;
        }

        log.trace("Checking '{}' connection(s)", map.size());

        // Wrappers are checked one after another on the scheduler thread, so one slow server
        // delays the checks of the rest.
        for (NetxmsConnectionWrapper wrapper : map.values()) {
            wrapper.ensureConnection();
        }
    }

    private NetxmsConfig createNetxmsConfig(NetxmsProxyDataEntity netxmsProxyData) {
        return new NetxmsConfig(
                netxmsProxyData.getAddress(),
                netxmsProxyData.getPort(),
                netxmsProxyData.getUsername(),
                netxmsProxyData.getPassword(),
                netxmsProxyData.getTcpProxyNodeId()
        );
    }

    @Builder
    public NetxmsConnectionMonitor(@NonNull final ApplicationContext appContext,
                                   @NonNull final CoreProperties coreProperties,
                                   @NonNull final TaskScheduler taskScheduler,
                                   @NonNull final NetxmsSessionFactory netxmsSessionFactory) {
        super(appContext);
        this.coreProperties = coreProperties;
        this.taskScheduler = taskScheduler;
        this.netxmsSessionFactory = netxmsSessionFactory;
    }
}

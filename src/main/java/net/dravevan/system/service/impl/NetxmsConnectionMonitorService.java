/*
 * Keeps NetXMS connections alive by grouping callers' core connections into one wrapper per
 * connection configuration, then periodically asking every wrapper to ensure its connection. add,
 * remove and the scheduled ensureConnections task share the concurrent map from NetxmsConfig to
 * wrapper. Between the start and stop hooks, that task runs with a fixed delay read from
 * coreProperties. add and remove build the key from each connection's proxy data, so connections
 * whose data yields equal keys share one wrapper. When the last connection of a wrapper is
 * removed, the wrapper is disconnected and its entry is dropped.
 */
package net.dravevan.system.service.impl;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.concurrent.ScheduledFuture;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.business.core.CoreProperties;
import net.dravevan.business.core.common.connection.NetxmsConfig;
import net.dravevan.business.core.common.connection.NetxmsConnectionWrapper;
import net.dravevan.business.core.common.connection.NetxmsCoreConnection;
import net.dravevan.business.core.common.connection.NetxmsSessionFactory;
import net.dravevan.data.schema.zone.NetxmsProxyDataEntity;
import net.dravevan.system.service.AbstractGroupService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.TaskScheduler;

public class NetxmsConnectionMonitorService extends AbstractGroupService {

    private static final Logger log = LoggerFactory.getLogger(NetxmsConnectionMonitorService.class);

    public static final String SERVICE_NAME = "NetXMS connection(s) monitor";

    @NonNull
    private final CoreProperties coreProperties;
    @NonNull
    private final TaskScheduler taskScheduler;
    @NonNull
    private final NetxmsSessionFactory netxmsSessionFactory;

    /**
     * Concurrent so the scheduler thread can iterate over the values while add and remove run on
     * other threads. Changes to one key go through compute, so creating a wrapper, changing its
     * members and dropping it are each atomic for that key.
     */
    private final Map<NetxmsConfig, NetxmsConnectionWrapper> map = Maps.newConcurrentMap();

    /**
     * Handle of the repeating check. It is null before the first start and after each stop.
     */
    private ScheduledFuture<?> future;

    @Builder
    public NetxmsConnectionMonitorService(
        @NonNull ApplicationContext appContext,
        @NonNull CoreProperties coreProperties,
        @NonNull TaskScheduler taskScheduler,
        @NonNull NetxmsSessionFactory netxmsSessionFactory
    ) {
        super(appContext);

        this.coreProperties = coreProperties;
        this.taskScheduler = taskScheduler;
        this.netxmsSessionFactory = netxmsSessionFactory;
    }

    @Override
    protected void doInit() {
        log.debug("[init] Service initialized");
    }

    @Override
    protected boolean doStart() {
        this.scheduleConnectionCheck();
        return true;
    }

    @Override
    protected void doStop() {
        // The null check makes a second stop, or a stop with no prior start, do nothing.
        // cancel(false) lets a check that is already running finish rather than interrupting it.
        if (this.future != null) {
            this.future.cancel(false);
            this.future = null;
        }
    }

    @Override
    public String getName() {
        return SERVICE_NAME;
    }

    private void scheduleConnectionCheck() {
        // Spring's scheduleWithFixedDelay(Runnable, long) reads this as milliseconds between the
        // end of one run and the start of the next, and starts the first run as soon as possible.
        long delay = coreProperties.getNetxmsKeepAliveInterval();
        log.trace("Scheduling NetXMS connection(s) check with fixed delay '{}'", delay);
        this.future = taskScheduler.scheduleWithFixedDelay(this::ensureConnections, delay);
    }

    public void add(NetxmsCoreConnection connection, boolean initialize) {
        NetxmsConfig config = this.createNetxmsConfig(connection.getNetxmsProxyData());
        log.trace("Adding new connection '{}' for '{}'", connection, config);

        // compute creates the wrapper the first time a key is seen and adds the connection in the
        // same atomic step, so a concurrent remove cannot drop the wrapper between creation and
        // add. The value returned is the wrapper now stored for the key.
        NetxmsConnectionWrapper wrapper = map.compute(config, (existingConfig, existingWrapper) -> {
            if (existingWrapper == null) {
                log.trace("Creating new connection wrapper");
                existingWrapper = new NetxmsConnectionWrapper(existingConfig, this.netxmsSessionFactory);
            }

            existingWrapper.add(connection);
            return existingWrapper;
        });

        // Connecting happens outside compute, so a slow connect does not hold up other updates to
        // this key. Without initialize, the connection is made by the next scheduled check, if the
        // service is running.
        if (initialize) {
            wrapper.ensureConnection();
        }
    }

    public void remove(NetxmsCoreConnection connection) {
        log.trace("Removing connection '{}'", connection);

        NetxmsConfig config = this.createNetxmsConfig(connection.getNetxmsProxyData());
        // Early exit when no wrapper exists for this key; computeIfPresent below would also do
        // nothing in that case.
        NetxmsConnectionWrapper wrapper = this.map.get(config);

        if (wrapper == null) {
            return;
        }

        // Returning null from computeIfPresent deletes the entry, so an emptied wrapper is
        // disconnected and removed in one atomic step. A later add with the same config builds a
        // fresh wrapper.
        this.map.computeIfPresent(config, (existingConfig, existingWrapper) -> {
            existingWrapper.remove(connection);

            if (existingWrapper.isEmpty()) {
                existingWrapper.disconnect();
                return null;
            }
            return existingWrapper;
        });
    }

    public void ensureConnections() {
        log.trace("Running NetXMS connection(s) check");

        if (map.isEmpty()) {
            log.trace("Nothing to check...");
            return;
        }

        log.trace("Checking '{}' connection(s)", map.size());
        // The values view of a concurrent map is weakly consistent. Wrappers added or removed
        // during the loop may or may not be visited, and no ConcurrentModificationException is
        // thrown.
        for (NetxmsConnectionWrapper wrapper : map.values()) {
            wrapper.ensureConnection();
        }
    }

    /**
     * The key is built from five proxy fields, including the password. remove therefore finds a
     * wrapper only when its proxy data yields a key equal to the one built at add time.
     */
    private NetxmsConfig createNetxmsConfig(NetxmsProxyDataEntity netxmsProxyData) {
        return new NetxmsConfig(
            netxmsProxyData.getAddress(),
            netxmsProxyData.getPort(),
            netxmsProxyData.getUsername(),
            netxmsProxyData.getPassword(),
            netxmsProxyData.getTcpProxyNodeId()
        );
    }
}

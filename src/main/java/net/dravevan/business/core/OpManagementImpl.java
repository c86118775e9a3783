package net.dravevan.business.core;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.zone.domain.ZoneProxyState;
import net.dravevan.business.core.common.connection.CoreConnection;
import net.dravevan.business.core.common.connection.CoreConnectionFactory;
import net.dravevan.business.core.common.connection.CoreConnectionRegister;
import net.dravevan.business.core.common.connection.NetxmsCoreConnection;
import net.dravevan.business.core.common.register.DeviceRegister;
import net.dravevan.business.core.common.register.OperationJobInfo;
import net.dravevan.business.core.common.register.OperationRegister;
import net.dravevan.business.core.common.register.OperationType;
import net.dravevan.business.core.specific.operation.AbstractOperation;
import net.dravevan.business.core.specific.operation.push.PushOperation;
import net.dravevan.business.core.specific.operation.push.event.PushOperationCancelledEvent;
import net.dravevan.business.core.specific.operation.scan.NetworkScanOperation;
import net.dravevan.business.core.tcp.TcpServerConfigFactory;
import net.dravevan.unsorted.ErrorCode;
import net.dravevan.data.DeviceState;
import net.dravevan._new.application.push.use_case.preset_get.PushOperationState;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.scan.ScanPreset;
import net.dravevan.data.schema.zone.ProxyType;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.dto.NetworkScanOperationState;
import net.dravevan.system.service.impl.NetxmsConnectionMonitorService;

import software.pritanor.core_api.data.ThreadPoolConfig;
import software.pritanor.core_api.operation.DiscardJobRequest;
import software.pritanor.core_api.operation.cancel.CancelOperationRequest;
import software.pritanor.core_api.other.file.GetLogFileRequest;
import software.pritanor.core_api.other.logging.UpdateLogLevelRequest;
import software.pritanor.core_api.other.thread.ThreadPoolConfigurationRequest;
import software.pritanor.tcp.server.TcpServer;
import software.pritanor.tcp.server.TcpServerConfig;
import software.pritanor.tcp.server.TcpServerException;

@Slf4j
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public final class OpManagementImpl implements OpManagement {

    @NonNull
    private final CoreProperties coreProperties;
    @NonNull
    private final TcpServer tcpServer;
    @NonNull
    private final TcpServerConfigFactory tcpServerConfigFactory;
    @NonNull
    private final OperationRegister operationRegister;
    @NonNull
    private final DeviceRegister deviceRegister;
    @NonNull
    private final CoreConnectionRegister connectionRegister;
    @NonNull
    private final LogFileResponseSyncer logFileResponseSyncer;
    @NonNull
    private final CoreConnectionFactory connectionFactory;
    @NonNull
    private final DeviceOutputFile deviceOutputFile;
    @NonNull
    private final ZoneRepository zoneRepo;
    @NonNull
    private final NetxmsConnectionMonitorService netxmsConnectionMonitorService;
    @NonNull
    private final CoreEventMulticaster coreEventMulticaster;

    /**
     * The flag marks that the embedded Core has already received its log level and thread pool
     * settings.
     */
    private boolean embeddedCoreSet;

    @Override
    public void startTcpServer(final int port) throws TcpServerStartException {
        log.info("Starting Core connection server on port '{}'", port);

        final TcpServerConfig tcpServerConfig = tcpServerConfigFactory.get(port);

        try {
            // Server start failures are rethrown with TCP_SERVER_START_FAILURE so callers can tell
            // them apart from other errors.
            tcpServer.startTcpServer(tcpServerConfig);
        } catch (TcpServerException e) {
            throw new TcpServerStartException("Failed to start Core connection server", e, ErrorCode.TCP_SERVER_START_FAILURE);
        }
    }

    @Override
    public int getDefaultTcpServerPort() {
        return coreProperties.getDefaultTcpServerPort();
    }

    @Override
    public DeviceState getDeviceState(@NonNull final String uuid) {
        return deviceRegister.getDeviceState(uuid);
    }

    @Override
    public void cancelNetworkScanOperation(@NonNull final ScanPreset preset) {
        log.trace("Cancelling network scan operation for '{}'", preset);

        final AbstractOperation operation = operationRegister.getByEntityId(preset.getId(), NetworkScanOperation.class);

        if (operation == null) {
            log.trace("No operation is running for given config");

            return;
        }

        log.trace("Found operation '{}'", operation);

        // The register is queried by type, but the result is still checked. A mismatch is logged
        // and treated as nothing to cancel.
        if (!(operation instanceof NetworkScanOperation)) {
            log.error("Failed to cancel network scan operation. Operation found in register is not network scan operation but '{}'",
                    operation.getClass().getName());

            return;
        }

        final NetworkScanOperation networkScanOperation = (NetworkScanOperation) operation;

        final boolean hasPendingJobs = networkScanOperation.hasPendingJobs();

        if (!hasPendingJobs) {
            log.trace("Operation has no pending job(s)");

            return;
        }

        // Scan cancellation is always addressed to the default zone's connection only. If that
        // connection is missing or disconnected, the operation is left running.
        final ZoneEntity defaultZone = zoneRepo.findDefaultZone();
        final String zoneUuid = defaultZone.getUuid();

        final CoreConnection coreConnection = connectionRegister.get(zoneUuid);

        // Without a connected Core for the default zone, nothing is sent and the scan continues.
        if (coreConnection == null) {
            log.warn("Core connection not found in connection register for zone '{}'", zoneUuid);

            return;
        } else if (!coreConnection.isConnected()) {
            log.warn("Core connection is not connected for zone '{}'", zoneUuid);

            return;
        }

        final CancelOperationRequest request = new CancelOperationRequest();
        request.setOpId(networkScanOperation.getUuid());
        request.setZoneId(zoneUuid);

        final boolean sent = coreConnection.send(request);

        // The operation is marked cancelled locally only after the request was handed to the
        // connection. If sending fails, the operation keeps running.
        if (sent) {
            operation.cancel();
        } else {
            log.warn("Failed to send cancel operation request");
        }
    }

    @Override
    public NetworkScanOperationState getNetworkScanOperationState(@NonNull final ScanPreset preset) {
        log.trace("Getting network scan operation state for '{}'", preset);

        final AbstractOperation operation = operationRegister.getByEntityId(preset.getId(), NetworkScanOperation.class);

        if (operation == null) {
            log.trace("No operation is running for given preset");

            // No running operation and a wrong-typed entry both report idle for this preset id.
            // Callers never get null here.
            return NetworkScanOperationState.idle(preset.getId());
        }

        log.trace("Found operation '{}'", operation);

        if (operation instanceof NetworkScanOperation) {
            return ((NetworkScanOperation) operation).getState();
        } else {
            log.error("Failed to get state of network scan operation. Operation found in register is not network scan operation but '{}'",
                    operation.getClass().getName());

            return NetworkScanOperationState.idle(preset.getId());
        }
    }

    @Override
    public @NonNull PushOperationState getPushOperationState(@NonNull Long presetId) {
        log.trace("Getting push operation state for preset with ID'{}'", presetId);

        final AbstractOperation operation = operationRegister.getByEntityId(presetId, PushOperation.class);

        if (operation == null) {
            log.trace("No operation is running for given preset");

            return PushOperationState.IDLE;
        }

        log.trace("Found operation '{}'", operation);

        if (operation instanceof PushOperation) {
            // A cancelled push operation stays in the register until it terminates, so it reports
            // STOPPING rather than IDLE while remote jobs wind down.
            if (((PushOperation) operation).isCancelled()) {
                return PushOperationState.STOPPING;
            } else {
                return PushOperationState.RUNNING;
            }
        } else {
            log.error("Failed to get state of push operation. Operation found in register is not push operation but '{}'",
                    operation.getClass().getName());

            return PushOperationState.IDLE;
        }
    }

    @Override
    public void cancelPushOperation(@NonNull Long presetId) {
        log.trace("Cancelling push operation for '{}'", presetId);

        final AbstractOperation operation = operationRegister.getByEntityId(presetId, PushOperation.class);

        if (operation == null) {
            log.trace("No operation is running for given preset");

            return;
        }

        log.trace("Found operation '{}'", operation);

        if (!(operation instanceof PushOperation)) {
            log.error("Failed to cancel push operation. Operation found in register is not push operation but '{}'",
                    operation.getClass().getName());

            return;
        }

        final Set<String> zonesWithPendingJobs = operation.getZonesWithPendingJobs();

        if (zonesWithPendingJobs.isEmpty()) {
            log.trace("Operation has no pending job(s)");

            return;
        }

        // Each zone with pending jobs gets its own cancel request. Zones without a connected Core
        // are skipped. If no zone is reached, the operation is never marked cancelled and no event
        // is sent.
        for (String zoneUuid : zonesWithPendingJobs) {
            final CoreConnection coreConnection = connectionRegister.get(zoneUuid);

            if (coreConnection == null) {
                log.warn("Core connection not found in connection register for zone '{}' ", zoneUuid);

                continue;
            } else if (!coreConnection.isConnected()) {
                log.warn("Core connection is not connected for zone '{}'", zoneUuid);

                continue;
            }

            final CancelOperationRequest request = new CancelOperationRequest();
            request.setOpId(operation.getUuid());
            request.setZoneId(zoneUuid);

            final boolean sent = coreConnection.send(request);

            // cancel() and the cancelled event follow each successful send, so with several
            // reachable zones they run once per zone.
            if (sent) {
                operation.cancel();

                coreEventMulticaster.multicastEvent(new PushOperationCancelledEvent((PushOperation) operation));
            } else {
                log.warn("Failed to send cancel push operation request");
            }
        }
    }

    @Deprecated
    @Override
    public int discardDeviceJob(@NonNull final Set<DeviceEntity> devices) {
        // This behaves the same as discardDeviceJobByUuids but also removes the device entity from
        // the register.
        log.debug("Discarding '{}' job(s) ", devices.size());
        log.trace("Device(s) '{}'", devices);

        final Set<AbstractOperation> affectedOperations = Sets.newHashSet();
        final Map<String, DiscardJobRequest> requestMap = Maps.newHashMap();

        for (DeviceEntity device : devices) {
            log.trace("Trying to discard job for device '{}'", device);

            final AbstractOperation operation = deviceRegister.getOperation(device.getUuid());

            if (operation == null) {
                log.trace("Operation is not running for device");

                continue;
            }

            log.debug("Found operation '{}'", operation);

            // A null zone means the operation did not discard a job for this device. Such devices
            // are neither removed nor counted.
            final String zoneUuid = operation.discardJob(device.getUuid());

            if (zoneUuid != null) {
                // The device is dropped from the local register as soon as the operation accepts
                // the discard, before any request is sent. A missing or disconnected connection or
                // a failed send does not restore it.
                deviceRegister.remove(device);

                affectedOperations.add(operation);

                // Requests are batched per zone, with one DiscardJobRequest holding all discarded
                // device jobs for that zone. Because the map is keyed by zone alone, the request
                // carries the opId of the first operation seen for that zone.
                DiscardJobRequest request = requestMap.get(zoneUuid);

                if (request == null) {
                    request = new DiscardJobRequest();
                    request.setOpId(operation.getUuid());
                    request.setZoneId(zoneUuid);

                    requestMap.put(zoneUuid, request);
                }

                request.getJobs().add(device.getUuid());
            }
        }

        if (requestMap.isEmpty()) {
            log.trace("No job(s) to  discard has been found");
        } else {
            for (Map.Entry<String, DiscardJobRequest> entry : requestMap.entrySet()) {
                final String zoneUuid = entry.getKey();
                final DiscardJobRequest request = entry.getValue();

                log.trace("Sending discard job request to '{}'", zoneUuid);

                final CoreConnection coreConnection = connectionRegister.get(zoneUuid);

                // Zones without a registered and connected Core are skipped. Their jobs stay
                // discarded locally and still count in the result.
                if (coreConnection == null) {
                    log.warn("Core connection not found in connection register for zone '{}' ", zoneUuid);

                    continue;
                } else if (!coreConnection.isConnected()) {
                    log.warn("Core connection is not connected for zone '{}'", zoneUuid);

                    continue;
                }

                final boolean sent = coreConnection.send(request);

                if (!sent) {
                    log.warn("Failed to send discard job request");
                }
            }
        }

        // Termination is checked for every operation that lost a job, whether or not its discard
        // request reached the Core.
        affectedOperations.forEach(this::checkTermination);

        // The result counts jobs put into requests, including those whose zone had no usable
        // connection. For example, two devices in zone A and one in zone B give two requests and a
        // result of 3.
        return requestMap.values().stream().mapToInt(discardRequest -> discardRequest.getJobs().size()).sum();
    }

    @Override
    public int discardDeviceJobByUuids(Collection<String> devicesUuids) {
        log.debug("Discarding '{}' job(s) ", devicesUuids.size());
        log.trace("Device(s) '{}'", devicesUuids);

        final Set<AbstractOperation> affectedOperations = Sets.newHashSet();
        final Map<String, DiscardJobRequest> requestMap = Maps.newHashMap();

        for (String deviceUuid : devicesUuids) {
            log.trace("Trying to discard job for device '{}'", deviceUuid);

            final AbstractOperation operation = deviceRegister.getOperation(deviceUuid);

            if (operation == null) {
                log.trace("Operation is not running for device");

                continue;
            }

            log.debug("Found operation '{}'", operation);

            final String zoneUuid = operation.discardJob(deviceUuid);

            if (zoneUuid != null) {
                // Removal from the device register happens before sending and is not undone if the
                // request cannot be delivered.
                deviceRegister.remove(deviceUuid);

                affectedOperations.add(operation);

                // Jobs are grouped per zone exactly as in the entity-based variant. The request
                // keeps the opId of the first operation found for that zone.
                DiscardJobRequest request = requestMap.get(zoneUuid);

                if (request == null) {
                    request = new DiscardJobRequest();
                    request.setOpId(operation.getUuid());
                    request.setZoneId(zoneUuid);

                    requestMap.put(zoneUuid, request);
                }

                request.getJobs().add(deviceUuid);
            }
        }

        if (requestMap.isEmpty()) {
            log.trace("No job(s) to  discard has been found");
        } else {
            for (Map.Entry<String, DiscardJobRequest> entry : requestMap.entrySet()) {
                final String zoneUuid = entry.getKey();
                final DiscardJobRequest request = entry.getValue();

                log.trace("Sending discard job request to '{}'", zoneUuid);

                final CoreConnection coreConnection = connectionRegister.get(zoneUuid);

                if (coreConnection == null) {
                    log.warn("Core connection not found in connection register for zone '{}' ", zoneUuid);

                    continue;
                } else if (!coreConnection.isConnected()) {
                    log.warn("Core connection is not connected for zone '{}'", zoneUuid);

                    continue;
                }

                final boolean sent = coreConnection.send(request);

                if (!sent) {
                    log.warn("Failed to send discard job request");
                }
            }
        }

        affectedOperations.forEach(this::checkTermination);

        // This counts queued jobs, not jobs confirmed as sent. Three uuids where one has no
        // running operation give 2.
        return requestMap.values().stream().mapToInt(discardRequest -> discardRequest.getJobs().size()).sum();
    }

    @Override
    public LogFile getLogFile(@NonNull final ZoneEntity zone) {
        log.trace("Getting log file from zone '{}'", zone);

        final CoreConnection coreConnection = connectionRegister.get(zone.getUuid());

        if (coreConnection == null) {
            log.warn("Core connection not found in connection register for zone '{}' ", zone.getUuid());

            return LogFile.builder()
                    .error("Failed to find Core connection")
                    .build();
        } else if (!coreConnection.isConnected()) {
            log.warn("Core connection is not connected for zone '{}'", zone.getUuid());

            return LogFile.builder()
                    .error("Core connection not connected")
                    .build();
        }

        final GetLogFileRequest request = new GetLogFileRequest();
        // A fresh random opId per request is what the log file response is matched on in the
        // syncer.
        request.setOpId(UUID.randomUUID().toString());
        request.setZoneId(zone.getUuid());

        final boolean sent = coreConnection.send(request);

        if (sent) {
            // The result comes from the syncer, keyed by this request's opId. Connection and send
            // failures are returned as a LogFile carrying an error instead of throwing.
            return logFileResponseSyncer.waitLogFile(request.getOpId());
        } else {
            return LogFile.builder()
                    .error("Failed to send request to Core")
                    .build();
        }
    }

    @Deprecated
    @Override
    public boolean updateLogLevel(final ZoneEntity zone) {
        log.trace("Updating log level for '{}' to '{}'", zone, zone.getLogLevel());

        final CoreConnection coreConnection = connectionRegister.get(zone.getUuid());

        if (coreConnection == null) {
            log.warn("Core connection not found in connection register for zone '{}' ", zone.getUuid());

            return false;
        } else if (!coreConnection.isConnected()) {
            log.warn("Core connection is not connected for zone '{}'", zone.getUuid());

            return false;
        }

        final UpdateLogLevelRequest request = new UpdateLogLevelRequest();
        request.setOpId(UUID.randomUUID().toString());
        request.setZoneId(zone.getUuid());
        request.setLevel(zone.getLogLevel());

        return coreConnection.send(request);
    }

    @Override
    public boolean updateLogLevel(final String zoneUuid) {
        log.trace("Updating Core log level for zone with uuid '{}'", zoneUuid);

        final CoreConnection coreConnection = connectionRegister.get(zoneUuid);

        if (coreConnection == null) {
            log.warn("Core connection not found in connection register for zone with uuid '{}' ", zoneUuid);

            return false;
        } else if (!coreConnection.isConnected()) {
            log.warn("Core connection is not connected for zone with uuid '{}'", zoneUuid);

            return false;
        }

        final UpdateLogLevelRequest request = new UpdateLogLevelRequest();

        // The opId, zone id and level are filled in only when the zone exists in the repository.
        // The send below happens in either case.
        zoneRepo.findByUuid(zoneUuid).ifPresent(zone -> {
            log.trace("Updating Core log level to '{}'", zone.getLogLevel());

            request.setOpId(UUID.randomUUID().toString());
            request.setZoneId(zone.getUuid());
            request.setLevel(zone.getLogLevel());
        });

        return coreConnection.send(request);
    }

    @Deprecated
    @Override
    public void createConnection(final ZoneEntity zone) {
        createConnection(zone, false);
    }

    @Deprecated
    @Override
    public void createConnection(final ZoneEntity zone, final boolean connect) {
        log.trace("Creating connection for '{}'", zone);

        final CoreConnection coreConnection = connectionFactory.get(zone);

        // The connection must be registered before updateLogLevel and configureThreadPools run.
        // Both look it up in the register and would otherwise just log that it is not found.
        connectionRegister.registerConnection(coreConnection);

        // Only the first embedded zone gets its log level and thread pools pushed. This class sets
        // the flag once and never resets it, so later embedded zones, including one recreated
        // after deleteConnection, skip this step.
        if (zone.getProxyType() == ProxyType.EMBEDDED && !embeddedCoreSet) {
            embeddedCoreSet = true;

            updateLogLevel(zone);

            configureThreadPools(zone);
        }

        // Only NetxMS connections are handed to the monitor. The connect flag is passed through to
        // it unchanged.
        if (coreConnection instanceof NetxmsCoreConnection) {
            netxmsConnectionMonitorService.add((NetxmsCoreConnection) coreConnection, connect);
        }
    }

    @Override
    public void createConnection(final String zoneUuid) {
        createConnection(zoneUuid, false);
    }

    @Override
    public void createConnection(final String zoneUuid, final boolean connect) {
        log.trace("Creating connection for '{}'", zoneUuid);

        final CoreConnection coreConnection = connectionFactory.get(zoneUuid);

        // This is registered first for the same reason: updateLogLevel and configureThreadPools
        // below find the connection only through the register.
        connectionRegister.registerConnection(coreConnection);

        if (coreConnection instanceof NetxmsCoreConnection) {
            netxmsConnectionMonitorService.add((NetxmsCoreConnection) coreConnection, connect);
        }

        // Log level and thread pool settings are pushed only for the default zone. A uuid with no
        // zone in the repository registers the connection but configures nothing.
        zoneRepo.findByUuid(zoneUuid).ifPresent(zone -> {
            if (zone.getDefault()) {
                updateLogLevel(zoneUuid);

                configureThreadPools(zone);
            }
        });
    }

    @Deprecated
    @Override
    public void deleteConnection(@NonNull final ZoneEntity zone) {
        deleteConnection(zone.getUuid());
    }

    @Override
    public void deleteConnection(@NonNull final String zoneUuid) {
        log.trace("Removing connection for '{}'", zoneUuid);

        final CoreConnection coreConnection = connectionRegister.removeConnection(zoneUuid);

        // removeConnection returns null when nothing was registered for the uuid, and then there
        // is nothing to close or unmonitor.
        if (coreConnection != null) {
            // NetxMS connections are taken out of the monitor before being closed.
            if (coreConnection instanceof NetxmsCoreConnection) {
                netxmsConnectionMonitorService.remove((NetxmsCoreConnection) coreConnection);
            }

            coreConnection.close(true);
        }
    }

    @Override
    public ZoneProxyState getZoneConnectionState(@NonNull final String zoneUuid) {
        log.debug("Resolving connection sate for zone with uuid '{}'", zoneUuid);

        final CoreConnection coreConnection = connectionRegister.get(zoneUuid);

        if (coreConnection == null) {
            log.warn("Core connection not found in connection register for zone '{}' ", zoneUuid);

            // Callers must handle null here, which means no connection is registered. A registered
            // but disconnected connection still reports its own proxy state.
            return null;
        }

        return coreConnection.getProxyState();
    }

    @Override
    public void createDeviceOutputFile(@NonNull final ZoneEntity zone) throws IOException {
        log.debug("Creating device output file");

        deviceOutputFile.create(zone);
    }

    @Override
    public byte[] getDeviceOutputFile(@NonNull final ZoneEntity zone) throws IOException {
        log.debug("Getting device output file, zone '{}'", zone.getName());

        return deviceOutputFile.get(zone);
    }

    @Override
    public void deleteDeviceOutputFile(@NonNull ZoneEntity zone) throws IOException {
        log.debug("Deleting device output file, zone '{}'", zone.getName());

        deviceOutputFile.delete(zone);
    }

    @Override
    public List<OperationJobInfo> findAllOperationJobs(String operationUuid, OperationType type) {
        log.debug("Getting all operation jobs");

        return deviceRegister.findAllOperationJobs(operationUuid, type);
    }

    @Override
    public List<Long> getRunningPushOperationIds() {
        List<Long> operationIds = new ArrayList<>();
        Collection<AbstractOperation> ops = operationRegister.getOps();

        ops.forEach(operation -> {
            // Only push operations contribute, so the list is empty when no push is running, even
            // if other operations are.
            if (operation instanceof PushOperation) {
                operationIds.add(((PushOperation) operation).getPushPresetId());
            }
        });

        return operationIds;
    }

    /**
     * This walks the whole chain reached through getNextOperation. An operation that does not
     * terminate yet does not stop the walk, so a later operation in the chain can still be
     * removed.
     */
    private void checkTermination(final AbstractOperation operation) {
        AbstractOperation op = operation;

        while (op != null) {
            if (op.terminate()) {
                log.debug("Terminating operation '{}'", op);

                // The operation is removed from the register before afterTermination runs, so
                // state lookups already report it as idle during that callback.
                operationRegister.remove(op.getRegistrationKey());
                op.afterTermination();
            }

            op = op.getNextOperation();
        }
    }

    /**
     * This overload also sends an expect pool config, derived from the other pool sizes below.
     */
    @Deprecated
    private void configureThreadPools(final ZoneEntity zone) {
        log.trace("Configuring job thread pool(s) for '{}' using '{}'", zone, coreProperties);

        final CoreConnection coreConnection = connectionRegister.get(zone.getUuid());

        if (coreConnection == null) {
            log.warn("Core connection not found in connection register for zone '{}' ", zone.getUuid());
        } else if (!coreConnection.isConnected()) {
            log.warn("Core connection is not connected for zone '{}'", zone.getUuid());
        } else {
            final ThreadPoolConfig discoveryConfig = new ThreadPoolConfig();
            discoveryConfig.setCoreSize(coreProperties.getDiscoveryThreadPoolCoreSize());
            discoveryConfig.setMaxSize(coreProperties.getDiscoveryThreadPoolMaxSize());
            discoveryConfig.setKeepAliveSecs(coreProperties.getDiscoveryThreadPoolKeepAliveSeconds());

            final ThreadPoolConfig backupConfig = new ThreadPoolConfig();
            backupConfig.setCoreSize(coreProperties.getBackupThreadPoolCoreSize());
            backupConfig.setMaxSize(coreProperties.getBackupThreadPoolMaxSize());
            backupConfig.setKeepAliveSecs(coreProperties.getBackupThreadPoolKeepAliveSeconds());

            final ThreadPoolConfig pushConfig = new ThreadPoolConfig();
            pushConfig.setCoreSize(coreProperties.getPushThreadPoolCoreSize());
            pushConfig.setMaxSize(coreProperties.getPushThreadPoolMaxSize());
            pushConfig.setKeepAliveSecs(coreProperties.getPushThreadPoolKeepAliveSeconds());

            final ThreadPoolConfig scanConfig = new ThreadPoolConfig();
            scanConfig.setCoreSize(coreProperties.getScanThreadPoolCoreSize());
            scanConfig.setMaxSize(coreProperties.getScanThreadPoolMaxSize());
            scanConfig.setKeepAliveSecs(coreProperties.getScanThreadPoolKeepAliveSeconds());

            final ThreadPoolConfig expectConfig = new ThreadPoolConfig();

            // The expect pool is sized from the other pools rather than only from its own
            // property, counting discovery twice. For example, with discovery core 5, backup 10
            // and push 3 this gives 5*2+10+3 = 23. Scan sizes are not included.
            int expectCoreSize = coreProperties.getDiscoveryThreadPoolCoreSize() * 2
                    + coreProperties.getBackupThreadPoolCoreSize()
                    + coreProperties.getPushThreadPoolCoreSize();
            // The configured expect size acts only as a lower bound. With a computed 23 and a
            // configured 20 the pool gets 23; with a configured 30 it gets 30.
            expectCoreSize = Math.max(expectCoreSize, coreProperties.getExpectThreadPoolCoreSize());

            int expectMaxSize = coreProperties.getDiscoveryThreadPoolMaxSize() * 2
                    + coreProperties.getBackupThreadPoolMaxSize()
                    + coreProperties.getPushThreadPoolMaxSize();
            // The same rule applies to the maximum. Discovery max 10, backup 20 and push 5 give
            // 45, raised to the configured expect max if that is larger.
            expectMaxSize = Math.max(expectMaxSize, coreProperties.getExpectThreadPoolMaxSize());

            expectConfig.setCoreSize(expectCoreSize);
            expectConfig.setMaxSize(expectMaxSize);
            expectConfig.setKeepAliveSecs(coreProperties.getExpectThreadPoolKeepAliveSeconds());

            final ThreadPoolConfigurationRequest request = new ThreadPoolConfigurationRequest();
            request.setOpId(UUID.randomUUID().toString());
            request.setZoneId(zone.getUuid());
            request.setDiscoveryThreadPoolConfig(discoveryConfig);
            request.setBackupThreadPoolConfig(backupConfig);
            request.setPushThreadPoolConfig(pushConfig);
            request.setScanThreadPoolConfig(scanConfig);
            request.setExpectThreadPoolConfig(expectConfig);

            coreConnection.send(request);
        }
    }

    /**
     * Unlike the ZoneEntity overload, this request carries no expect thread pool config, so only
     * discovery, backup, push and scan pools are sent.
     */
    private void configureThreadPools(final String zoneUuid) {
        log.trace("Configuring Core thread pools for zone with uuid '{}'", zoneUuid);

        final CoreConnection coreConnection = connectionRegister.get(zoneUuid);

        if (coreConnection == null) {
            log.warn("Core connection not found in connection register for zone '{}' ", zoneUuid);
        } else if (!coreConnection.isConnected()) {
            log.warn("Core connection is not connected for zone '{}'", zoneUuid);
        } else {
            log.trace("Configuring discovery pool core size to '{}', pool max size to '{}', pool keep alive seconds to '{}'",
                    coreProperties.getDiscoveryThreadPoolCoreSize(), coreProperties.getDiscoveryThreadPoolMaxSize(), coreProperties.getDiscoveryThreadPoolKeepAliveSeconds());

            final ThreadPoolConfig discoveryConfig = new ThreadPoolConfig();
            discoveryConfig.setCoreSize(coreProperties.getDiscoveryThreadPoolCoreSize());
            discoveryConfig.setMaxSize(coreProperties.getDiscoveryThreadPoolMaxSize());
            discoveryConfig.setKeepAliveSecs(coreProperties.getDiscoveryThreadPoolKeepAliveSeconds());

            log.trace("Configuring backup pool core size to '{}', pool max size to '{}', pool keep alive seconds to '{}'",
                    coreProperties.getBackupThreadPoolCoreSize(), coreProperties.getBackupThreadPoolMaxSize(), coreProperties.getBackupThreadPoolKeepAliveSeconds());

            final ThreadPoolConfig backupConfig = new ThreadPoolConfig();
            backupConfig.setCoreSize(coreProperties.getBackupThreadPoolCoreSize());
            backupConfig.setMaxSize(coreProperties.getBackupThreadPoolMaxSize());
            backupConfig.setKeepAliveSecs(coreProperties.getBackupThreadPoolKeepAliveSeconds());

            log.trace("Configuring push pool core size to '{}', pool max size to '{}', pool keep alive seconds to '{}'",
                    coreProperties.getPushThreadPoolCoreSize(), coreProperties.getPushThreadPoolMaxSize(), coreProperties.getPushThreadPoolKeepAliveSeconds());

            final ThreadPoolConfig pushConfig = new ThreadPoolConfig();
            pushConfig.setCoreSize(coreProperties.getPushThreadPoolCoreSize());
            pushConfig.setMaxSize(coreProperties.getPushThreadPoolMaxSize());
            pushConfig.setKeepAliveSecs(coreProperties.getPushThreadPoolKeepAliveSeconds());

            log.trace("Configuring scan pool core size to '{}', pool max size to '{}', pool keep alive seconds to '{}'",
                    coreProperties.getScanThreadPoolCoreSize(), coreProperties.getScanThreadPoolMaxSize(), coreProperties.getScanThreadPoolKeepAliveSeconds());

            final ThreadPoolConfig scanConfig = new ThreadPoolConfig();
            scanConfig.setCoreSize(coreProperties.getScanThreadPoolCoreSize());
            scanConfig.setMaxSize(coreProperties.getScanThreadPoolMaxSize());
            scanConfig.setKeepAliveSecs(coreProperties.getScanThreadPoolKeepAliveSeconds());

            final ThreadPoolConfigurationRequest request = new ThreadPoolConfigurationRequest();
            request.setOpId(UUID.randomUUID().toString());
            request.setZoneId(zoneUuid);
            request.setDiscoveryThreadPoolConfig(discoveryConfig);
            request.setBackupThreadPoolConfig(backupConfig);
            request.setPushThreadPoolConfig(pushConfig);
            request.setScanThreadPoolConfig(scanConfig);

            coreConnection.send(request);
        }
    }
}

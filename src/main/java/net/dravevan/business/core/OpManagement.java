package net.dravevan.business.core;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.application.zone.domain.ZoneProxyState;
import net.dravevan.business.core.common.register.OperationJobInfo;
import net.dravevan.business.core.common.register.OperationType;
import net.dravevan.data.DeviceState;
import net.dravevan._new.application.push.use_case.preset_get.PushOperationState;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.scan.ScanPreset;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.dto.NetworkScanOperationState;

/**
 * Core operations: TCP server, zone connections, network scan and push operations, device jobs,
 * and per-zone log and output files. Most zone calls come in two forms, one taking the entity and
 * one taking its UUID.
 */
public interface OpManagement {

    /**
     * A failure to start the server is reported as TcpServerStartException, not through a return
     * value.
     */
    void startTcpServer(int port) throws TcpServerStartException;

    int getDefaultTcpServerPort();

    DeviceState getDeviceState(@NonNull String deviceUuid);

    void cancelNetworkScanOperation(@NonNull ScanPreset scanPreset);

    NetworkScanOperationState getNetworkScanOperationState(@NonNull ScanPreset scanPreset);

    /**
     * The result is declared non-null, so callers can use it without a null check.
     */
    @NonNull
    PushOperationState getPushOperationState(@NonNull Long presetId);

    void cancelPushOperation(@NonNull Long presetId);

    int discardDeviceJob(@NonNull Set<DeviceEntity> devices);

    int discardDeviceJobByUuids(Collection<String> deviceUuids);

    LogFile getLogFile(@NonNull ZoneEntity zone);

    boolean updateLogLevel(ZoneEntity zone);

    boolean updateLogLevel(String zoneUuid);

    void createConnection(ZoneEntity zone);

    void createConnection(String zoneUuid);

    /**
     * Same as the single-argument form, with the updateStatus flag passed through to the
     * implementation.
     */
    void createConnection(ZoneEntity zone, boolean updateStatus);

    void createConnection(String zoneUuid, boolean updateStatus);

    void deleteConnection(@NonNull ZoneEntity zone);

    void deleteConnection(@NonNull String zoneUuid);

    /**
     * Create output file associated with a specific zone. This method should create the file and define its
     * header. Implementations must update their persistence layer or other infrastructure aware of the zone-output
     * file relationship.
     *
     * @param zone the zone to be associated with the new output file
     */
    void createDeviceOutputFile(@NonNull ZoneEntity zone) throws IOException;

    byte[] getDeviceOutputFile(@NonNull ZoneEntity zone) throws IOException;

    /**
     * Deletes Device Output file for given zone.
     *
     * @param zone zone to delete file for
     */
    void deleteDeviceOutputFile(@NonNull ZoneEntity zone) throws IOException;

    List<OperationJobInfo> findAllOperationJobs(String deviceUuid, OperationType operationType);

    ZoneProxyState getZoneConnectionState(@NonNull String uuid);

    List<Long> getRunningPushOperationIds();
}

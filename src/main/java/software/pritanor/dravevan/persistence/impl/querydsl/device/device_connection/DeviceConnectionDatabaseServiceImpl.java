/*
 * Wraps the device connection repository's bulk deletes and id lookup in OperationResult values
 * for the persistence SPI. Each method logs its input and checks its list. An empty list returns a
 * success at once without calling the repository. Otherwise it makes one repository call and wraps
 * the answer. Repository exceptions are logged at debug level and rethrown unchanged, so a
 * returned result is always a success and failures reach the caller as exceptions.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.device.device_connection;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.device.device_connection.DeviceConnectionRepository;
import net.dravevan.data.schema.connector.ConnectorConfigEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import software.pritanor.common.domain.error.operation.OperationResult;
import software.pritanor.dravevan.persistence.spi.device.device_connection.DeviceConnectionDatabaseService;

@Component
@RequiredArgsConstructor
public class DeviceConnectionDatabaseServiceImpl implements DeviceConnectionDatabaseService {

    private static final Logger log = LoggerFactory.getLogger(DeviceConnectionDatabaseServiceImpl.class);

    @NonNull
    private final DeviceConnectionRepository deviceConnectionRepository;

    @Override
    @NonNull
    public OperationResult<Long> deleteAllByIdentityIn(@NonNull List<Identity> identities) {
        log.debug("[deleteAllByIdentityIn] device connection identities = '{}'", identities);

        // Returning here keeps an empty IN list away from the repository, which is never called:
        // an empty list gives success(0).
        if (identities.isEmpty()) {
            log.debug("[deleteAllByIdentityIn] returning success of 0 deleted due to empty identities");
            return OperationResult.ofSuccess(0L);
        }

        final Long deletedCount;
        try {
            deletedCount = deviceConnectionRepository.deleteAllByIdentityIn(identities);
        } catch (Exception e) {
            // The exception is rethrown as the same object, so callers see the original failure. A
            // plain rethrow compiles because this method declares no checked exceptions, so the
            // try block can throw only unchecked ones.
            log.debug("[deleteAllByIdentityIn] failed to delete device connections", e);
            throw e;
        }

        log.debug("[deleteAllByIdentityIn] returning = '{}'", deletedCount);

        return OperationResult.ofSuccess(deletedCount);
    }

    /**
     * Same flow as the identity delete, but it selects connections by the identity of the device
     * they belong to.
     */
    @Override
    @NonNull
    public OperationResult<Long> deleteAllByDeviceIdentityIn(@NonNull List<Identity> identities) {
        log.debug("[deleteAllByDeviceIdentityIn] device identities = '{}'", identities);

        if (identities.isEmpty()) {
            log.debug("[deleteAllByDeviceIdentityIn] returning success of 0 deleted due to empty identities");
            return OperationResult.ofSuccess(0L);
        }

        final Long deletedCount;
        try {
            deletedCount = deviceConnectionRepository.deleteAllByDeviceIdentityIn(identities);
        } catch (Exception e) {
            log.debug("[deleteAllByDeviceIdentityIn] failed to delete device connections", e);
            throw e;
        }

        log.debug("[deleteAllByDeviceIdentityIn] returning = '{}'", deletedCount);

        return OperationResult.ofSuccess(deletedCount);
    }

    /**
     * Same flow again, selecting connections by the identity of their connector config.
     */
    @Override
    @NonNull
    public OperationResult<Long> deleteAllByConnectorConfigIdentityIn(@NonNull List<Identity> identities) {
        log.debug("[deleteAllByConnectorConfigIdentityIn] connector config identities = '{}'", identities);

        if (identities.isEmpty()) {
            log.debug("[deleteAllByConnectorConfigIdentityIn] returning success of 0 deleted due to empty identities");
            return OperationResult.ofSuccess(0L);
        }

        final Long deletedCount;
        try {
            deletedCount = deviceConnectionRepository.deleteAllByConnectorConfigIdentityIn(identities);
        } catch (Exception e) {
            log.debug("[deleteAllByConnectorConfigIdentityIn] failed to delete device connections", e);
            throw e;
        }

        log.debug("[deleteAllByConnectorConfigIdentityIn] returning = '{}'", deletedCount);

        return OperationResult.ofSuccess(deletedCount);
    }

    /**
     * Returns the ids of the connections of one connector config on the given port numbers. An
     * empty port list returns an empty list without a repository call. The connector config gets
     * only Lombok's null check before it is passed on.
     */
    @Override
    @NonNull
    public OperationResult<Collection<Long>> getDeviceConnectionIds(@NonNull ConnectorConfigEntity connectorConfig, @NonNull List<Integer> portNumbers) {
        log.debug("[getDeviceConnectionsForRemoval] connector config = '{}' and port numbers = '{}'", connectorConfig, portNumbers);

        if (portNumbers.isEmpty()) {
            log.debug("[getDeviceConnectionIds] returning empty result due to empty port number collection");
            return OperationResult.ofSuccess(Collections.emptyList());
        }

        Collection<Long> deviceConnections;
        try {
            deviceConnections = deviceConnectionRepository.getDeviceConnectionIds(connectorConfig, portNumbers);
        } catch (Exception e) {
            log.debug("[getDeviceConnectionsForRemoval] failed to delete device connections", e);
            throw e;
        }

        log.debug("[getDeviceConnectionsForRemoval] returning = '{}'", deviceConnections);

        return OperationResult.ofSuccess(deviceConnections);
    }
}

package software.pritanor.dravevan.persistence.spi.device.device_connection;

import java.util.Collection;
import java.util.List;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.connector.ConnectorConfigEntity;

import software.pritanor.common.domain.error.operation.OperationResult;

/**
 * Every method is declared to take non-null arguments and to return a non-null OperationResult.
 */
public interface DeviceConnectionDatabaseService {

    /**
     * The three deletions differ only in what the identities are matched against: the connections
     * themselves, their device, or their connector config.
     */
    @NonNull
    OperationResult<Long> deleteAllByIdentityIn(@NonNull List<Identity> identityList);

    @NonNull
    OperationResult<Long> deleteAllByDeviceIdentityIn(@NonNull List<Identity> identityList);

    @NonNull
    OperationResult<Long> deleteAllByConnectorConfigIdentityIn(@NonNull List<Identity> identityList);

    /**
     * Returns the collection of the connection IDs that match the connector config and the IDs list.
     *
     * @param ccEntity The connector config to search by
     * @param ids      The list of IDs to search by
     *
     * @return The collection of connection IDs
     * */
    @NonNull
    OperationResult<Collection<Long>> getDeviceConnectionIds(@NonNull ConnectorConfigEntity ccEntity,
                                                             @NonNull List<Integer> ids);
}

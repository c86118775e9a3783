/*
 * Declares a bulk delete of connector configurations selected by their groups' identities,
 * returning a Long inside an OperationResult.
 */
package software.pritanor.dravevan.persistence.spi.connector.connector_config;

import java.util.List;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;

import software.pritanor.common.domain.error.operation.OperationResult;

public interface ConnectorConfigDatabaseService {

    @NonNull
    OperationResult<Long> deleteAllByConnectorConfigGroupIdIn(@NonNull List<Identity> groupIdentities);

}

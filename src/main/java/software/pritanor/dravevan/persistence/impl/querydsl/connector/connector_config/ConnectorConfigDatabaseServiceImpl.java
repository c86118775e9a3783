/*
 * Deletes connector configs in bulk for a list of connector config group identities, wrapping the
 * deleted count in an OperationResult. The only state is the injected repository that performs the
 * delete.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.connector.connector_config;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.connector.connector_config.ConnectorConfigRepository;

import org.springframework.stereotype.Component;

import software.pritanor.common.domain.error.operation.OperationResult;
import software.pritanor.dravevan.persistence.spi.connector.connector_config.ConnectorConfigDatabaseService;

@Slf4j
@Component
@RequiredArgsConstructor
public class ConnectorConfigDatabaseServiceImpl implements ConnectorConfigDatabaseService {

	@NonNull
	private final ConnectorConfigRepository connectorConfigRepository;

	@Override
	public @NonNull OperationResult<Long> deleteAllByConnectorConfigGroupIdIn(@NonNull List<Identity> connectorConfigGroupIdentities) {
		log.debug( "[deleteAllByConnectorConfigGroupIdIn] connectorConfigGroupIdentities = '{}'", connectorConfigGroupIdentities );

		// An empty list skips the repository call completely and reports success with 0 deleted.
		if ( connectorConfigGroupIdentities.isEmpty() ) {
			log.debug( "[deleteAllByConnectorConfigGroupIdIn] returning success of 0 deleted due to empty identities" );

			return OperationResult.ofSuccess( 0L );
		}

		long deleted;
		try {
			deleted = this.connectorConfigRepository.deleteAllByConnectorConfigGroupIdIn( connectorConfigGroupIdentities );
		}
		catch (Exception e) {
			log.debug( "[deleteAllByConnectorConfigGroupIdIn] failed to delete connector configs", e );

			throw e;
		}
		log.debug( "[deleteAllByConnectorConfigGroupIdIn] deleted = '{}'", deleted );

		// The result is the repository's own count, for example 4 when two groups own two configs
		// each.
		return OperationResult.ofSuccess( deleted );
	}
}

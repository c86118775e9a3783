/*
 * Routes every connector config call to one of two implementations, chosen by the most recent
 * DatabaseChangedEvent: PostgreSQL, MySQL and HSQL use the default implementation, and MSSQL uses
 * the MSSQL one. The delegate is not set until the first event arrives, so such an event must be
 * published before any repository method is called.
 */
package net.dravevan.data.repository.connector.connector_config;

import java.util.List;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.DatabaseChangedEvent;
import net.dravevan.data.schema.connector.ConnectorConfigEntity;
import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;

import org.springframework.context.ApplicationListener;

public class ConnectorConfigRepositoryCustomImpl implements ConnectorConfigRepositoryCustom, ApplicationListener<DatabaseChangedEvent> {

  /**
   * Volatile so that a switch made on the thread handling the event is seen by threads already
   * issuing queries.
   */
  @NonNull
  private volatile ConnectorConfigRepositoryCustom delegate;

  @NonNull
  private final ConnectorConfigRepositoryCustom connectorConfigRepositoryDefaultImpl;

  @NonNull
  private final ConnectorConfigRepositoryCustom connectorConfigRepositoryMssqlImpl;

  /**
   * Both implementations exist from the start; events only choose which one receives calls.
   */
  public ConnectorConfigRepositoryCustomImpl(@NonNull ConnectorConfigRepositoryCustom connectorConfigRepositoryDefaultImpl,
                                             @NonNull ConnectorConfigRepositoryCustom connectorConfigRepositoryMssqlImpl) {
    this.connectorConfigRepositoryDefaultImpl = connectorConfigRepositoryDefaultImpl;
    this.connectorConfigRepositoryMssqlImpl = connectorConfigRepositoryMssqlImpl;
  }

  @Override
  public void onApplicationEvent(DatabaseChangedEvent event) {
    switch (event.getType()) {
      case POSTGRESQL:
      case MYSQL:
      case HSQL:
        delegate = connectorConfigRepositoryDefaultImpl;
        break;

      case MSSQL:
        delegate = connectorConfigRepositoryMssqlImpl;
        break;

      // Throwing here leaves the previously chosen delegate in place.
      default:
        throw new IllegalArgumentException("Unable to switch to '" + event.getType() + "' type");
    }
  }

  @Override
  public long deleteAllByConnectorConfigGroupIdIn(@NonNull List<Identity> connectorConfigGroupIds) {
    return delegate.deleteAllByConnectorConfigGroupIdIn(connectorConfigGroupIds);
  }

  @Override
  public void deleteAllByConnectorConfigGroup(ConnectorConfigGroupEntity connectorConfigGroup) {
    delegate.deleteAllByConnectorConfigGroup(connectorConfigGroup);
  }

  @Override
  public ConnectorConfigEntity findById(Long id) {
    return delegate.findById(id);
  }
}

/*
 * Spring component that fulfils ConnectorConfigMapper by copying the scalar fields and then
 * calling the interface's port hooks. A null input gives null.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.connector.connector_config;

import net.dravevan.data.schema.connector.ConnectorConfigEntity;

import org.springframework.stereotype.Component;

import software.pritanor.dravevan.persistence.spi.connector.connector_config.ConnectorConfig;

@Component
public class ConnectorConfigMapperImpl implements ConnectorConfigMapper {

	@Override
	public ConnectorConfigEntity toEntity(ConnectorConfig model) {
		if ( model == null ) {
			return null;
		}

		ConnectorConfigEntity connectorConfigEntity = new ConnectorConfigEntity();

		connectorConfigEntity.setId( model.getId() );
		connectorConfigEntity.setCreateTime( model.getCreateTime() );
		// The model's enabled value is primitive (read with isEnabled), so the entity always
		// receives true or false here, never null.
		connectorConfigEntity.setEnabled( model.isEnabled() );
		connectorConfigEntity.setType( model.getType() );
		// The port hook is called after the setters, so it receives an entity whose scalar fields
		// are already filled.
		toEntityPorts( model, connectorConfigEntity );

		return connectorConfigEntity;
	}

	@Override
	public ConnectorConfig toModel(ConnectorConfigEntity entity) {
		if ( entity == null ) {
			return null;
		}

		ConnectorConfig.ConnectorConfigBuilder connectorConfig = ConnectorConfig.builder();

		connectorConfig.id( entity.getId() );
		connectorConfig.createTime( entity.getCreateTime() );
		// The entity holds enabled as a nullable Boolean. When it is null, the builder's own
		// default for enabled is kept instead of unboxing null.
		if ( entity.getEnabled() != null ) {
			connectorConfig.enabled( entity.getEnabled() );
		}
		connectorConfig.type( entity.getType() );
		// The port hook writes into the builder before build(), so the returned model already
		// holds the mapped ports.
		toModelPorts( connectorConfig, entity );

		return connectorConfig.build();
	}
}

/*
 * Spring component that converts connector config groups between entity and model. Each direction
 * copies id, createTime, name and description, then hands the connector config collection to a
 * helper method inherited from ConnectorConfigGroupMapper. A null input gives null.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.connector;

import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;

import org.springframework.stereotype.Component;

import software.pritanor.dravevan.persistence.spi.connector.ConnectorConfigGroup;

@Component
public class ConnectorConfigGroupMapperImpl implements ConnectorConfigGroupMapper {

	@Override
	public ConnectorConfigGroupEntity toEntity(ConnectorConfigGroup model) {
		if ( model == null ) {
			return null;
		}

		ConnectorConfigGroupEntity connectorConfigGroupEntity = new ConnectorConfigGroupEntity();

		connectorConfigGroupEntity.setId( model.getId() );
		connectorConfigGroupEntity.setCreateTime( model.getCreateTime() );
		connectorConfigGroupEntity.setName( model.getName() );
		connectorConfigGroupEntity.setDescription( model.getDescription() );
		// The config collection is handled last, after the scalar setters, by the interface's
		// toEntityConnectorConfigs helper.
		toEntityConnectorConfigs( model, connectorConfigGroupEntity );

		return connectorConfigGroupEntity;
	}

	@Override
	public ConnectorConfigGroup toModel(ConnectorConfigGroupEntity entity) {
		if ( entity == null ) {
			return null;
		}

		// The model is assembled through its builder, so the configs helper below can add to it
		// before build() runs.
		ConnectorConfigGroup.ConnectorConfigGroupBuilder connectorConfigGroup = ConnectorConfigGroup.builder();

		connectorConfigGroup.id( entity.getId() );
		connectorConfigGroup.createTime( entity.getCreateTime() );
		connectorConfigGroup.name( entity.getName() );
		connectorConfigGroup.description( entity.getDescription() );
		// The helper receives the builder, not a finished model, and sets the configs on it before
		// the builder is built on the next line.
		toModelConnectorConfigs( connectorConfigGroup, entity );

		return connectorConfigGroup.build();
	}
}

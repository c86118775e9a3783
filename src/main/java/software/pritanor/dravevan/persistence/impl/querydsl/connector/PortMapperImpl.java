/*
 * Spring component that copies a port's id, createTime and port number between PortEntity and the
 * Port model in either direction, returning null for null input.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.connector;

import net.dravevan.data.schema.connector.PortEntity;

import org.springframework.stereotype.Component;

import software.pritanor.dravevan.persistence.spi.connector.Port;

@Component
public class PortMapperImpl implements PortMapper {

	@Override
	public PortEntity toEntity(Port model) {
		if ( model == null ) {
			return null;
		}

		PortEntity portEntity = new PortEntity();

		portEntity.setId( model.getId() );
		portEntity.setCreateTime( model.getCreateTime() );
		portEntity.setPort( model.getPort() );

		return portEntity;
	}

	@Override
	public Port toModel(PortEntity entity) {
		if ( entity == null ) {
			return null;
		}

		// The model is built through its builder. The connector config mapper also uses this
		// builder to make id-only ports.
		Port.PortBuilder port = Port.builder();

		port.id( entity.getId() );
		port.createTime( entity.getCreateTime() );
		port.port( entity.getPort() );

		return port.build();
	}
}

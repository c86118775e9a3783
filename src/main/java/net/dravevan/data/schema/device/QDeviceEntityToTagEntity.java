/*
 * Querydsl query type exposing only two Long paths, deviceId and tagId; it has no PathInits and no
 * nested references, so every constructor simply passes type and metadata to the base class.
 */
package net.dravevan.data.schema.device;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;

/**
 * QDeviceEntityToTagEntity is a Querydsl query type for DeviceEntityToTagEntity
 */
@SuppressWarnings("all")
public class QDeviceEntityToTagEntity extends EntityPathBase<DeviceEntityToTagEntity> {

	private static final long serialVersionUID = 498001948L;

	public static final QDeviceEntityToTagEntity deviceEntityToTagEntity = new QDeviceEntityToTagEntity("deviceEntityToTagEntity");

	/**
	 * Plain numeric ids rather than entity paths, so filtering uses values such as deviceId.eq(5L)
	 * without joining to the device or tag.
	 */
	public final NumberPath<Long> deviceId = createNumber("deviceId", Long.class);

	public final NumberPath<Long> tagId = createNumber("tagId", Long.class);

	public QDeviceEntityToTagEntity(String variable) {
		super(DeviceEntityToTagEntity.class, PathMetadataFactory.forVariable(variable));
	}

	@SuppressWarnings("all")
	public QDeviceEntityToTagEntity(Path<? extends DeviceEntityToTagEntity> path) {
		super((Class)path.getType(), path.getMetadata());
	}

	public QDeviceEntityToTagEntity(PathMetadata metadata) {
		super(DeviceEntityToTagEntity.class, metadata);
	}

}

/*
 * Querydsl query type for device variables, with string paths for key and value, a numeric path
 * for the deviceID column and a nested device path built only when the PathInits include it.
 */
package net.dravevan.data.schema.device;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.StringPath;

import net.dravevan.data.schema.QAbstractEntity;

/**
 * QDeviceVariableEntity is a Querydsl query type for DeviceVariableEntity
 */
@SuppressWarnings("all")
public class QDeviceVariableEntity extends EntityPathBase<DeviceVariableEntity> {

	private static final long serialVersionUID = 1693831810L;

	private static final PathInits INITS = PathInits.DIRECT2;

	public static final QDeviceVariableEntity deviceVariableEntity = new QDeviceVariableEntity("deviceVariableEntity");

	public final QAbstractEntity _super = new QAbstractEntity(this);

	public final NumberPath<Long> createTime = _super.createTime;

	public final QDeviceEntity device;

	/**
	 * Filtering on deviceID compares the stored column directly, whereas going through device
	 * follows the relation, which needs device to be initialized.
	 */
	public final NumberPath<Long> deviceID = createNumber("deviceID", Long.class);

	public final NumberPath<Long> id = _super.id;

	public final StringPath key = createString("key");

	public final StringPath value = createString("value");

	public QDeviceVariableEntity(String variable) {
		this(DeviceVariableEntity.class, PathMetadataFactory.forVariable(variable), INITS);
	}

	@SuppressWarnings("all")
	public QDeviceVariableEntity(Path<? extends DeviceVariableEntity> path) {
		// Re-roots on an existing path, keeping its type and metadata and looking up the inits for
		// its position.
		this((Class)path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
	}

	public QDeviceVariableEntity(PathMetadata metadata) {
		this(metadata, PathInits.getFor(metadata, INITS));
	}

	public QDeviceVariableEntity(PathMetadata metadata, PathInits inits) {
		this(DeviceVariableEntity.class, metadata, inits);
	}

	public QDeviceVariableEntity(Class<? extends DeviceVariableEntity> type, PathMetadata metadata, PathInits inits) {
		super(type, metadata, inits);
		// The only reference here; with the default DIRECT2 roots it receives one more level, so
		// deviceVariableEntity.device.group is built as well.
		this.device = inits.isInitialized("device") ? new QDeviceEntity(forProperty("device"), inits.get("device")) : null;
	}

}

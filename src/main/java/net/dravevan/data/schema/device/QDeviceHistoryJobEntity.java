/*
 * Querydsl query type for job history records, giving typed paths over the job type, info text,
 * error log, success flag and the inherited id and createTime. The device and group references are
 * built in the three-argument constructor only when the PathInits names them, and every other
 * constructor ends up there.
 */
package net.dravevan.data.schema.device;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.StringPath;

import net.dravevan.data.repository.device.JobType;
import net.dravevan.data.schema.QAbstractEntity;
import net.dravevan.data.schema.system.QGroupEntity;

/**
 * QDeviceHistoryJobEntity is a Querydsl query type for DeviceHistoryJobEntity
 */
@SuppressWarnings("all")
public class QDeviceHistoryJobEntity extends EntityPathBase<DeviceHistoryJobEntity> {

	private static final long serialVersionUID = 1474941967L;

	/**
	 * With DIRECT2, the static root builds device and group, and device gets one more level, so
	 * deviceHistoryJobEntity.device.zone is available in queries.
	 */
	private static final PathInits INITS = PathInits.DIRECT2;

	public static final QDeviceHistoryJobEntity deviceHistoryJobEntity = new QDeviceHistoryJobEntity("deviceHistoryJobEntity");

	public final QAbstractEntity _super = new QAbstractEntity(this);

	public final NumberPath<Long> createTime = _super.createTime;

	public final QDeviceEntity device;

	public final StringPath errorLog = createString("errorLog");

	public final QGroupEntity group;

	public final NumberPath<Long> id = _super.id;

	public final StringPath info = createString("info");

	public final EnumPath<JobType> jobType = createEnum("jobType", JobType.class);

	/**
	 * Boolean path over the success flag; a filter such as successful.isFalse() selects failed
	 * runs.
	 */
	public final BooleanPath successful = createBoolean("successful");

	public QDeviceHistoryJobEntity(String variable) {
		this(DeviceHistoryJobEntity.class, PathMetadataFactory.forVariable(variable), INITS);
	}

	@SuppressWarnings("all")
	public QDeviceHistoryJobEntity(Path<? extends DeviceHistoryJobEntity> path) {
		this((Class)path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
	}

	public QDeviceHistoryJobEntity(PathMetadata metadata) {
		this(metadata, PathInits.getFor(metadata, INITS));
	}

	public QDeviceHistoryJobEntity(PathMetadata metadata, PathInits inits) {
		this(DeviceHistoryJobEntity.class, metadata, inits);
	}

	public QDeviceHistoryJobEntity(Class<? extends DeviceHistoryJobEntity> type, PathMetadata metadata, PathInits inits) {
		super(type, metadata, inits);
		// device passes on the nested inits from inits.get, while group is built from its path
		// alone; either stays null when the inits do not include it.
		this.device = inits.isInitialized("device") ? new QDeviceEntity(forProperty("device"), inits.get("device")) : null;
		this.group = inits.isInitialized("group") ? new QGroupEntity(forProperty("group")) : null;
	}

}

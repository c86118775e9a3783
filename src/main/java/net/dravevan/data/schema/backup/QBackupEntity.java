/*
 * Exposes the backup entity's columns as typed Querydsl paths, including the byte array and the
 * enum type, plus a nested device path for joins and filters. The inherited id and creation time
 * come from a QAbstractEntity view bound to this instance. Every constructor ends in the
 * three-argument one.
 */
package net.dravevan.data.schema.backup;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.ArrayPath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;

import net.dravevan.data.schema.QAbstractEntity;
import net.dravevan.data.schema.device.QDeviceEntity;

import software.pritanor.core_api.shared.BackupType;

/**
 * QBackupEntity is a Querydsl query type for BackupEntity
 */
public class QBackupEntity extends EntityPathBase<BackupEntity> {

	private static final long serialVersionUID = -343293338;

	private static final PathInits INITS = PathInits.DIRECT2;

	public static final QBackupEntity backupEntity = new QBackupEntity("backupEntity");

	/**
	 * Field initializers run in source order after the superclass constructor, so _super exists
	 * before createTime and id below copy its paths.
	 */
	public final net.dravevan.data.schema.QAbstractEntity _super = new net.dravevan.data.schema.QAbstractEntity(this);

	public final ArrayPath<byte[], Byte> bytesBackup = createArray("bytesBackup", byte[].class);

	// inherited
	public final NumberPath<Long> createTime = _super.createTime;

	public final net.dravevan.data.schema.device.QDeviceEntity device;

	// inherited
	public final NumberPath<Long> id = _super.id;

	public final NumberPath<Long> lastValidTime = createNumber("lastValidTime", Long.class);

	public final EnumPath<software.pritanor.core_api.shared.BackupType> type = createEnum("type", software.pritanor.core_api.shared.BackupType.class);

	public QBackupEntity(String variable) {
		this(BackupEntity.class, PathMetadataFactory.forVariable(variable), INITS);
	}

	public QBackupEntity(Path<? extends BackupEntity> path) {
		this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
	}

	public QBackupEntity(PathMetadata metadata) {
		this(metadata, PathInits.getFor(metadata, INITS));
	}

	public QBackupEntity(PathMetadata metadata, PathInits inits) {
		this(BackupEntity.class, metadata, inits);
	}

	public QBackupEntity(Class<? extends BackupEntity> type, PathMetadata metadata, PathInits inits) {
		super(type, metadata, inits);
		// The nested device path is built only when the inits mark device as initialized, and it
		// receives its own sub-inits; with the default two-level inits it is built, and otherwise
		// the field stays null.
		this.device = inits.isInitialized("device") ? new net.dravevan.data.schema.device.QDeviceEntity(forProperty("device"), inits.get("device")) : null;
	}

}

/*
 * Querydsl query type for the device entity, mirroring its scalar properties, its single
 * references and its collections as typed paths for building queries. Scalar and collection paths
 * are created at field initialization and are always present, whereas single references such as
 * group, owner, schedule and zone are built in the three-argument constructor only when the
 * PathInits asks for them. id and createTime come from the embedded base-entity path. Other query
 * types in this package construct it as a nested path, handing down their remaining init depth.
 */
package net.dravevan.data.schema.device;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.CollectionPath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.ListPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.SetPath;
import com.querydsl.core.types.dsl.StringPath;

import net.dravevan.data.DeviceState;
import net.dravevan.data.schema.QAbstractEntity;
import net.dravevan.data.schema.account.QSystemAccountEntity;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.backup.QBackupEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialUsageEntity;
import net.dravevan.data.schema.credentials.QCliModeChangePasswordEntity;
import net.dravevan.data.schema.credentials.QDeviceCredentialEntity;
import net.dravevan.data.schema.credentials.QDeviceCredentialUsageEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;
import net.dravevan.data.schema.job.push.QPushPresetEntity;
import net.dravevan.data.schema.schedule.QScheduleEntity;
import net.dravevan.data.schema.system.QGroupEntity;
import net.dravevan.data.schema.tag.QTagEntity;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.data.schema.zone.QZoneEntity;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

/**
 * QDeviceEntity is a Querydsl query type for DeviceEntity
 */
@SuppressWarnings("all")
public class QDeviceEntity extends EntityPathBase<DeviceEntity> {

	private static final long serialVersionUID = -1798335514L;

	/**
	 * With DIRECT2, the static deviceEntity root builds all seven single references, and those
	 * that accept inits (owner, schedule, zone) receive one further level.
	 */
	private static final PathInits INITS = PathInits.DIRECT2;

	public static final QDeviceEntity deviceEntity = new QDeviceEntity("deviceEntity");

	public final QAbstractEntity _super = new QAbstractEntity(this);

	public final StringPath address = createString("address");

	/**
	 * Collection paths are created eagerly with their own DIRECT2 inits, independent of the inits
	 * passed to this instance, so they are present even when this type is built without
	 * initialization; the list, set or plain collection kind follows the entity's declared
	 * collection type.
	 */
	public final ListPath<BackupEntity, QBackupEntity> backups = this.<BackupEntity, QBackupEntity>createList("backups", BackupEntity.class, QBackupEntity.class, PathInits.DIRECT2);

	public final QCliModeChangePasswordEntity boundConfigurePassword;

	public final QDeviceCredentialEntity boundDeviceCredential;

	public final QCliModeChangePasswordEntity boundEnablePassword;

	public final NumberPath<Long> createTime = _super.createTime;

	public final SetPath<DeviceCredentialUsageEntity, QDeviceCredentialUsageEntity> credentialUsages = this.<DeviceCredentialUsageEntity, QDeviceCredentialUsageEntity>createSet("credentialUsages", DeviceCredentialUsageEntity.class, QDeviceCredentialUsageEntity.class, PathInits.DIRECT2);

	public final StringPath description = createString("description");

	public final ListPath<DeviceConnectionEntity, QDeviceConnectionEntity> deviceConnections = this.<DeviceConnectionEntity, QDeviceConnectionEntity>createList("deviceConnections", DeviceConnectionEntity.class, QDeviceConnectionEntity.class, PathInits.DIRECT2);

	/**
	 * Enum paths compare against the Java constants; how the values are stored is decided by the
	 * entity mapping, not here.
	 */
	public final EnumPath<DeviceState> deviceState = createEnum("deviceState", DeviceState.class);

	public final QGroupEntity group;

	public final BooleanPath hasConfigureMode = createBoolean("hasConfigureMode");

	public final BooleanPath hasEnableMode = createBoolean("hasEnableMode");

	/**
	 * Lets a device query join or filter on its job history records, for example devices whose
	 * jobs include an unsuccessful one.
	 */
	public final CollectionPath<DeviceHistoryJobEntity, QDeviceHistoryJobEntity> historyJobs = this.<DeviceHistoryJobEntity, QDeviceHistoryJobEntity>createCollection("historyJobs", DeviceHistoryJobEntity.class, QDeviceHistoryJobEntity.class, PathInits.DIRECT2);

	public final NumberPath<Long> id = _super.id;

	/**
	 * Path over the device's DeviceJobStatus, so queries can filter devices by UNKNOWN, SUCCESSFUL
	 * or FAILED.
	 */
	public final EnumPath<DeviceJobStatus> lastJobStatus = createEnum("lastJobStatus", DeviceJobStatus.class);

	public final BooleanPath managed = createBoolean("managed");

	public final StringPath model = createString("model");

	public final QSystemAccountEntity owner;

	public final SetPath<PushPresetEntity, QPushPresetEntity> pushPresets = this.<PushPresetEntity, QPushPresetEntity>createSet("pushPresets", PushPresetEntity.class, QPushPresetEntity.class, PathInits.DIRECT2);

	public final StringPath remoteUuid = createString("remoteUuid");

	public final QScheduleEntity schedule;

	public final SetPath<TagEntity, QTagEntity> tags = this.<TagEntity, QTagEntity>createSet("tags", TagEntity.class, QTagEntity.class, PathInits.DIRECT2);

	public final BooleanPath trackDefaultSchedule = createBoolean("trackDefaultSchedule");

	public final EnumPath<DeviceType> type = createEnum("type", DeviceType.class);

	public final StringPath uuid = createString("uuid");

	public final EnumPath<DeviceVendor> vendor = createEnum("vendor", DeviceVendor.class);

	public final QZoneEntity zone;

	public final StringPath zoneNumber = createString("zoneNumber");

	public QDeviceEntity(String variable) {
		this(DeviceEntity.class, PathMetadataFactory.forVariable(variable), INITS);
	}

	@SuppressWarnings("all")
	public QDeviceEntity(Path<? extends DeviceEntity> path) {
		// Re-roots on an existing path such as an alias; the inits are looked up for that path's
		// position rather than taken from DIRECT2 directly.
		this((Class)path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
	}

	public QDeviceEntity(PathMetadata metadata) {
		this(metadata, PathInits.getFor(metadata, INITS));
	}

	public QDeviceEntity(PathMetadata metadata, PathInits inits) {
		this(DeviceEntity.class, metadata, inits);
	}

	public QDeviceEntity(Class<? extends DeviceEntity> type, PathMetadata metadata, PathInits inits) {
		super(type, metadata, inits);
		// A name missing from the inits leaves its field null, so code walking
		// deviceConnectionEntity.device.group depends on the caller's init depth. owner, schedule
		// and zone pass inits.get(...) on, while the credential, password and group paths use
		// their own constructors' defaults.
		this.boundConfigurePassword = inits.isInitialized("boundConfigurePassword") ? new QCliModeChangePasswordEntity(forProperty("boundConfigurePassword")) : null;
		this.boundDeviceCredential = inits.isInitialized("boundDeviceCredential") ? new QDeviceCredentialEntity(forProperty("boundDeviceCredential")) : null;
		this.boundEnablePassword = inits.isInitialized("boundEnablePassword") ? new QCliModeChangePasswordEntity(forProperty("boundEnablePassword")) : null;
		this.group = inits.isInitialized("group") ? new QGroupEntity(forProperty("group")) : null;
		this.owner = inits.isInitialized("owner") ? new QSystemAccountEntity(forProperty("owner"), inits.get("owner")) : null;
		this.schedule = inits.isInitialized("schedule") ? new QScheduleEntity(forProperty("schedule"), inits.get("schedule")) : null;
		this.zone = inits.isInitialized("zone") ? new QZoneEntity(forProperty("zone"), inits.get("zone")) : null;
	}

}

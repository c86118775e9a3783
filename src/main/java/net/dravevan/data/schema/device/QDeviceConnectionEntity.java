/*
 * Querydsl query type for the device-connection entity: each field is a typed path used to build
 * predicates and ordering over that entity's properties. Plain values become enum or number paths,
 * id and createTime are taken from the embedded base-entity path, and references to other entities
 * become nested query types. All public constructors funnel into the three-argument one, which
 * decides from the PathInits which nested references to build. The static deviceConnectionEntity
 * instance serves as the default root variable.
 */
package net.dravevan.data.schema.device;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;

import net.dravevan.data.schema.QAbstractEntity;
import net.dravevan.data.schema.connector.QConnectorConfigEntity;
import net.dravevan.data.schema.connector.QPortEntity;
import net.dravevan.data.schema.credentials.QCliModeChangePasswordEntity;
import net.dravevan.data.schema.credentials.QDeviceCredentialEntity;
import net.dravevan.data.schema.system.QGroupEntity;

import software.pritanor.core_api.shared.CliModeChangeAuthMethod;

/**
 * QDeviceConnectionEntity is a Querydsl query type for DeviceConnectionEntity
 */
@SuppressWarnings("all")
public class QDeviceConnectionEntity extends EntityPathBase<DeviceConnectionEntity> {

	private static final long serialVersionUID = -1373898588L;

	/**
	 * DIRECT2 builds direct references and their own references, so deviceConnectionEntity.device
	 * and deviceConnectionEntity.device.zone are both non-null.
	 */
	private static final PathInits INITS = PathInits.DIRECT2;

	public static final QDeviceConnectionEntity deviceConnectionEntity = new QDeviceConnectionEntity("deviceConnectionEntity");

	/**
	 * Delegating to a base-entity path rooted at this one makes id and createTime resolve to the
	 * same paths the base type defines.
	 */
	public final QAbstractEntity _super = new QAbstractEntity(this);

	public final EnumPath<CliModeChangeAuthMethod> configureModeChangeAuthMethod = createEnum("configureModeChangeAuthMethod", CliModeChangeAuthMethod.class);

	public final QCliModeChangePasswordEntity configurePassword;

	public final QConnectorConfigEntity connectorConfig;

	public final NumberPath<Long> createTime = _super.createTime;

	public final QDeviceEntity device;

	public final QDeviceCredentialEntity deviceCredential;

	public final EnumPath<CliModeChangeAuthMethod> enableModeChangeAuthMethod = createEnum("enableModeChangeAuthMethod", CliModeChangeAuthMethod.class);

	public final QCliModeChangePasswordEntity enablePassword;

	public final QGroupEntity group;

	public final NumberPath<Long> id = _super.id;

	public final QPortEntity port;

	public QDeviceConnectionEntity(String variable) {
		this(DeviceConnectionEntity.class, PathMetadataFactory.forVariable(variable), INITS);
	}

	@SuppressWarnings("all")
	public QDeviceConnectionEntity(Path<? extends DeviceConnectionEntity> path) {
		// Re-roots the query type on an existing path, such as an alias, keeping its type and
		// metadata and looking up the inits for that path's position.
		this((Class)path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
	}

	public QDeviceConnectionEntity(PathMetadata metadata) {
		this(metadata, PathInits.getFor(metadata, INITS));
	}

	public QDeviceConnectionEntity(PathMetadata metadata, PathInits inits) {
		this(DeviceConnectionEntity.class, metadata, inits);
	}

	public QDeviceConnectionEntity(Class<? extends DeviceConnectionEntity> type, PathMetadata metadata, PathInits inits) {
		super(type, metadata, inits);
		// Each reference is built only when the inits include its name; otherwise the field stays
		// null and dereferencing it throws NullPointerException. References given inits.get(...)
		// hand the remaining depth to the nested type, while the others use that type's own
		// defaults.
		this.configurePassword = inits.isInitialized("configurePassword") ? new QCliModeChangePasswordEntity(forProperty("configurePassword")) : null;
		this.connectorConfig = inits.isInitialized("connectorConfig") ? new QConnectorConfigEntity(forProperty("connectorConfig"), inits.get("connectorConfig")) : null;
		this.device = inits.isInitialized("device") ? new QDeviceEntity(forProperty("device"), inits.get("device")) : null;
		this.deviceCredential = inits.isInitialized("deviceCredential") ? new QDeviceCredentialEntity(forProperty("deviceCredential")) : null;
		this.enablePassword = inits.isInitialized("enablePassword") ? new QCliModeChangePasswordEntity(forProperty("enablePassword")) : null;
		this.group = inits.isInitialized("group") ? new QGroupEntity(forProperty("group")) : null;
		this.port = inits.isInitialized("port") ? new QPortEntity(forProperty("port")) : null;
	}

}

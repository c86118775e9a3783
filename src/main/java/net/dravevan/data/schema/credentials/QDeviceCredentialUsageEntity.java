/*
 * QueryDSL query type for DeviceCredentialUsageEntity, used to build type-safe query expressions
 * over its id, create time and its links to a connector config, a device and a device credential.
 * The id and createTime paths come from the shared QAbstractEntity parent path, so both resolve to
 * the same properties. The constructors all funnel into the last one, which decides from the
 * PathInits which association paths to build, so deeper joins stay null unless requested.
 */
package net.dravevan.data.schema.credentials;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;

import net.dravevan.data.schema.QAbstractEntity;
import net.dravevan.data.schema.connector.QConnectorConfigEntity;
import net.dravevan.data.schema.device.QDeviceEntity;

@SuppressWarnings("WeakerAccess")
public class QDeviceCredentialUsageEntity extends EntityPathBase<DeviceCredentialUsageEntity> {

    private static final long serialVersionUID = 1910904858L;
    /**
     * DIRECT2 sets the default depth of association paths built eagerly, so the nested connector
     * and device paths also get their own direct associations.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    /**
     * Shared default instance whose query variable is named deviceCredentialUsageEntity, for
     * queries that need no alias.
     */
    public static final QDeviceCredentialUsageEntity deviceCredentialUsageEntity = new QDeviceCredentialUsageEntity("deviceCredentialUsageEntity");

    /**
     * Parent path for the inherited AbstractEntity properties; it must be set before createTime
     * and id below, which read from it.
     */
    public final QAbstractEntity _super = new QAbstractEntity(this);

    public final QConnectorConfigEntity connectorConfig;

    public final NumberPath<Long> createTime = _super.createTime;

    public final QDeviceEntity device;

    public final QDeviceCredentialEntity deviceCredential;

    public final NumberPath<Long> id = _super.id;

    public QDeviceCredentialUsageEntity(String variable) {
        this(DeviceCredentialUsageEntity.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QDeviceCredentialUsageEntity(Path<? extends DeviceCredentialUsageEntity> path) {
        // Reuses the given path's type and metadata, and takes the inits stored for that metadata,
        // falling back to INITS.
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QDeviceCredentialUsageEntity(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QDeviceCredentialUsageEntity(PathMetadata metadata, PathInits inits) {
        this(DeviceCredentialUsageEntity.class, metadata, inits);
    }

    public QDeviceCredentialUsageEntity(Class<? extends DeviceCredentialUsageEntity> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        // Each association path is created only if inits marks it as initialized, otherwise the
        // field stays null and reading through it throws NullPointerException.
        this.connectorConfig = inits.isInitialized("connectorConfig") ? new net.dravevan.data.schema.connector.QConnectorConfigEntity(forProperty("connectorConfig"), inits.get("connectorConfig")) : null;
        this.device = inits.isInitialized("device") ? new QDeviceEntity(forProperty("device"), inits.get("device")) : null;
        // Unlike the two above, the credential path gets only its property metadata, so any nested
        // inits for it are not passed on.
        this.deviceCredential = inits.isInitialized("deviceCredential") ? new QDeviceCredentialEntity(forProperty("deviceCredential")) : null;
    }

}

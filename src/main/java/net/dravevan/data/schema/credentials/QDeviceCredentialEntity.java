/*
 * Querydsl path type for DeviceCredentialEntity, giving typed paths for each stored column and for
 * the credentialUsages collection. id and createTime come through the QAbstractEntity held in
 * _super. usedByCount and boundCount are transient and get no path.
 */
package net.dravevan.data.schema.credentials;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.SetPath;
import com.querydsl.core.types.dsl.StringPath;

import net.dravevan.data.schema.QAbstractEntity;

/**
 * QDeviceCredentialEntity is a Querydsl query type for DeviceCredentialEntity
 */
public class QDeviceCredentialEntity extends EntityPathBase<DeviceCredentialEntity> {

    private static final long serialVersionUID = 90993389L;

    /**
     * Default root instance, aliased deviceCredentialEntity.
     */
    public static final QDeviceCredentialEntity deviceCredentialEntity = new QDeviceCredentialEntity("deviceCredentialEntity");

    public final QAbstractEntity _super = new QAbstractEntity(this);

    public final NumberPath<Long> createTime = _super.createTime;

    /**
     * Each element is typed as QDeviceCredentialUsageEntity, which allows joins through the usage
     * rows; PathInits.DIRECT2 sets how far the nested paths on each element are initialised.
     */
    public final SetPath<DeviceCredentialUsageEntity, QDeviceCredentialUsageEntity> credentialUsages = this.<DeviceCredentialUsageEntity, QDeviceCredentialUsageEntity>createSet("credentialUsages", DeviceCredentialUsageEntity.class, QDeviceCredentialUsageEntity.class, PathInits.DIRECT2);

    public final StringPath description = createString("description");

    public final BooleanPath highSecurityMode = createBoolean("highSecurityMode");

    //inherited
    public final NumberPath<Long> id = _super.id;

    public final StringPath password = createString("password");

    public final StringPath sshKey = createString("sshKey");

    /**
     * An enum path, so comparisons are made against CredentialsType constants, matching the column
     * that stores constant names.
     */
    public final EnumPath<CredentialsType> type = createEnum("type", CredentialsType.class);

    public final StringPath username = createString("username");

    public final StringPath uuid = createString("uuid");

    /**
     * Creates a root path under the given alias; the next two constructors reuse another path's
     * type and metadata or take metadata directly.
     */
    public QDeviceCredentialEntity(String variable) {
        super(DeviceCredentialEntity.class, PathMetadataFactory.forVariable(variable));
    }

    public QDeviceCredentialEntity(Path<? extends DeviceCredentialEntity> path) {
        super(path.getType(), path.getMetadata());
    }

    public QDeviceCredentialEntity(PathMetadata metadata) {
        super(DeviceCredentialEntity.class, metadata);
    }

}

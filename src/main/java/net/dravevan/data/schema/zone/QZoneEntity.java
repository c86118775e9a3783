/*
 * Querydsl query type for ZoneEntity, exposing one typed path per mapped property so queries can
 * be built without string property names. Scalar, enum and collection paths are created as field
 * initializers. The two one-to-one paths are built in the final constructor, depending on the
 * PathInits passed in. Every other constructor funnels into that one, supplying the entity class,
 * metadata and inits. The id and createTime paths are taken from the QAbstractEntity superpath, so
 * they resolve to the same properties.
 */
package net.dravevan.data.schema.zone;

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
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.device.QDeviceEntity;
import net.dravevan.data.schema.tag.QTagEntity;
import net.dravevan.data.schema.tag.TagEntity;

import software.pritanor.core_api.other.logging.LogLevel;

/**
 * Query class for entities of type {@link net.dravevan.data.schema.zone.ZoneEntity}.
 */
public class QZoneEntity extends EntityPathBase<ZoneEntity> {

    /**
     * Default inits for root instances; DIRECT2 asks for nested entity paths to be created rather
     * than left null.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    private static final long serialVersionUID = -127931866L;

    /**
     * the singleton instance of this query class
     */
    public static final QZoneEntity zoneEntity = new QZoneEntity("zoneEntity");

    /**
     * Superpath over the inherited AbstractEntity properties; it must be initialized before
     * createTime and id, which read from it in textual field order.
     */
    public final QAbstractEntity _super = new QAbstractEntity(this);

    public final BooleanPath collectDeviceOutput = createBoolean("collectDeviceOutput");

    //inherited
    public final NumberPath<Long> createTime = _super.createTime;

    public final StringPath description = createString("description");

    public final SetPath<DeviceEntity, QDeviceEntity> devices =
            this.<DeviceEntity, QDeviceEntity>createSet("devices",
                    DeviceEntity.class,
                    QDeviceEntity.class,
                    PathInits.DIRECT2);

    //inherited
    public final NumberPath<Long> id = _super.id;

    public final BooleanPath isDefault = createBoolean("isDefault");

    public final EnumPath<LogLevel> logLevel = createEnum("logLevel", LogLevel.class);

    public final StringPath name = createString("name");

    /**
     * Null unless the constructor's inits mark netxmsProxyData as initialized, and dereferencing
     * it then throws NullPointerException; remoteCoreData below behaves the same.
     */
    public final QNetxmsProxyDataEntity netxmsProxyData;

    public final StringPath number = createString("number");

    public final EnumPath<ProxyType> proxyType = createEnum("proxyType", ProxyType.class);

    public final QRemoteCoreDataEntity remoteCoreData;

    public final SetPath<TagEntity, QTagEntity> tags =
            this.<TagEntity, QTagEntity>createSet("tags",
                    TagEntity.class,
                    QTagEntity.class,
                    PathInits.DIRECT2);

    public final StringPath uuid = createString("uuid");

    /**
     * instantiates this query class with the default variable
     */
    public QZoneEntity(String variable) {
        // Root variable with INITS, so the static zoneEntity has both nested data paths set.
        this(ZoneEntity.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    /**
     * instantiates this query class with a custom path
     */
    public QZoneEntity(Path<? extends ZoneEntity> path) {
        // Inits come from PathInits.getFor, which picks them from where the path sits relative to
        // its root, using INITS at a root.
        this(path.getType(), path.getMetadata(), PathInits
                .getFor(path.getMetadata(), INITS));
    }

    /**
     * instantiates this query class with custom metadata
     */
    public QZoneEntity(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    /**
     * instantiates this query class with custom metadata and inits
     */
    public QZoneEntity(PathMetadata metadata, PathInits inits) {
        this(ZoneEntity.class, metadata, inits);
    }

    /**
     * instantiates this query class with a custom entity type and inits
     */
    public QZoneEntity(Class<? extends ZoneEntity> type,
                       PathMetadata metadata,
                       PathInits inits) {
        super(type, metadata, inits);
        // Each nested path is a child property of this path, so an expression like
        // zoneEntity.remoteCoreData.coreId navigates the association.
        this.netxmsProxyData = inits
                .isInitialized("netxmsProxyData")
                ? new QNetxmsProxyDataEntity(forProperty("netxmsProxyData"))
                : null;
        this.remoteCoreData = inits
                .isInitialized("remoteCoreData")
                ? new QRemoteCoreDataEntity(forProperty("remoteCoreData"))
                : null;
    }

}

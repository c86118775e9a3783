/*
 * Querydsl query type that gives type-safe paths over the persisted fields of TagEntity, for use
 * in Querydsl predicates and queries. The static tagEntity instance is the usual query root. Each
 * constructor funnels into the three-argument one, which decides whether the single nested entity
 * path, connectorConfigGroup, is built. The id and createTime paths come from the superclass query
 * type, so they resolve against this same variable.
 */
package net.dravevan.data.schema.tag;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.SetPath;
import com.querydsl.core.types.dsl.StringPath;

import net.dravevan.data.schema.QAbstractEntity;
import net.dravevan.data.schema.account.account_to_tag.QSystemAccountToTagEntity;
import net.dravevan.data.schema.account.account_to_tag.SystemAccountToTagEntity;
import net.dravevan.data.schema.backup.BackupStrippingPolicy;
import net.dravevan.data.schema.connector.QConnectorConfigGroupEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.device.QDeviceEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;
import net.dravevan.data.schema.job.push.QPushPresetEntity;
import net.dravevan.data.schema.zone.QZoneEntity;
import net.dravevan.data.schema.zone.ZoneEntity;

/**
 * QTagEntity is a Querydsl query type for TagEntity
 */
public class QTagEntity extends EntityPathBase<TagEntity> {

    private static final long serialVersionUID = -1877003330L;

    /**
     * Default init depth for root paths: nested entity paths are created two levels down, so
     * tagEntity.connectorConfigGroup is non-null.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QTagEntity tagEntity = new QTagEntity("tagEntity");

    /**
     * Built with this as its parent, so inherited paths such as id and createTime render under
     * this tag's variable.
     */
    public final QAbstractEntity _super = new QAbstractEntity(this);

    public final SetPath<SystemAccountToTagEntity, QSystemAccountToTagEntity> accounts = this.<SystemAccountToTagEntity, QSystemAccountToTagEntity>createSet("accounts", SystemAccountToTagEntity.class, QSystemAccountToTagEntity.class, PathInits.DIRECT2);

    /**
     * Left non-final-assigned here because it depends on the inits passed to the constructor; it
     * may be null.
     */
    public final QConnectorConfigGroupEntity connectorConfigGroup;

    //inherited
    public final NumberPath<Long> createTime = _super.createTime;

    public final SetPath<DeviceEntity, QDeviceEntity> devices = this.<DeviceEntity, QDeviceEntity>createSet("devices", DeviceEntity.class, QDeviceEntity.class, PathInits.DIRECT2);

    //inherited
    public final NumberPath<Long> id = _super.id;

    public final StringPath name = createString("name");

    public final SetPath<PushPresetEntity, QPushPresetEntity> pushPresets = this.<PushPresetEntity, QPushPresetEntity>createSet("pushPresets", PushPresetEntity.class, QPushPresetEntity.class, PathInits.DIRECT2);

    public final EnumPath<BackupStrippingPolicy> stripSensitiveDataPolicy = createEnum("stripSensitiveDataPolicy", BackupStrippingPolicy.class);

    public final StringPath uuid = createString("uuid");

    public final SetPath<ZoneEntity, QZoneEntity> zones = this.<ZoneEntity, QZoneEntity>createSet("zones", ZoneEntity.class, QZoneEntity.class, PathInits.DIRECT2);

    public QTagEntity(String variable) {
        this(TagEntity.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QTagEntity(Path<? extends TagEntity> path) {
        // PathInits.getFor hands back INITS only for a root path; a path nested under a parent
        // gets a narrower set from Querydsl.
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QTagEntity(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QTagEntity(PathMetadata metadata, PathInits inits) {
        this(TagEntity.class, metadata, inits);
    }

    public QTagEntity(Class<? extends TagEntity> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        // When inits does not mark connectorConfigGroup as initialized, the field stays null and
        // dereferencing it throws a NullPointerException; a join or forProperty is then needed to
        // reach its columns.
        this.connectorConfigGroup = inits.isInitialized("connectorConfigGroup") ? new QConnectorConfigGroupEntity(forProperty("connectorConfigGroup"), inits.get("connectorConfigGroup")) : null;
    }

}

/*
 * Provides Querydsl paths for building type-safe queries over ConnectorConfigEntity, one path per
 * mapped property. The inherited id and createTime come from the shared QAbstractEntity paths, and
 * the ports set yields QPortEntity elements. The group path is built according to PathInits, which
 * control how deep nested entity paths are created.
 */
package net.dravevan.data.schema.connector;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.SetPath;

import net.dravevan.data.schema.QAbstractEntity;

import software.pritanor.core_api.shared.ConnectorType;

/**
 * QConnectorConfigEntity is a Querydsl query type for ConnectorConfigEntity
 */
public class QConnectorConfigEntity extends EntityPathBase<ConnectorConfigEntity> {

    private static final long serialVersionUID = 1561363846L;

    /**
     * DIRECT2 initializes nested entity paths two levels deep, so the default instance has a group
     * path and that group's tag path.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    /**
     * Default root instance whose query alias is connectorConfigEntity.
     */
    public static final QConnectorConfigEntity connectorConfigEntity = new QConnectorConfigEntity("connectorConfigEntity");

    /**
     * id and createTime below reuse these inherited paths rather than creating their own.
     */
    public final QAbstractEntity _super = new QAbstractEntity(this);

    public final QConnectorConfigGroupEntity connectorConfigGroup;

    public final NumberPath<Long> createTime = _super.createTime;

    public final BooleanPath enabled = createBoolean("enabled");

    public final NumberPath<Long> id = _super.id;

    public final SetPath<PortEntity, QPortEntity> ports = this.<PortEntity, QPortEntity>createSet("ports", PortEntity.class, QPortEntity.class, PathInits.DIRECT2);

    public final EnumPath<ConnectorType> type = createEnum("type", ConnectorType.class);

    public QConnectorConfigEntity(String variable) {
        this(ConnectorConfigEntity.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QConnectorConfigEntity(Path<? extends ConnectorConfigEntity> path) {
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QConnectorConfigEntity(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QConnectorConfigEntity(PathMetadata metadata, PathInits inits) {
        this(ConnectorConfigEntity.class, metadata, inits);
    }

    public QConnectorConfigEntity(Class<? extends ConnectorConfigEntity> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        // The group path is created only when the inits ask for it; otherwise the field is null,
        // so callers must not dereference it on paths built with inits that exclude it.
        this.connectorConfigGroup = inits.isInitialized("connectorConfigGroup") ? new QConnectorConfigGroupEntity(forProperty("connectorConfigGroup"), inits.get("connectorConfigGroup")) : null;
    }

}

/*
 * Provides Querydsl paths over ConnectorConfigGroupEntity for name, description, tag, the config
 * set, and the inherited id and createTime. The tag path is the only nested entity path and
 * depends on the PathInits passed in. The connectorConfigs set always exists and yields
 * QConnectorConfigEntity elements.
 */
package net.dravevan.data.schema.connector;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.SetPath;
import com.querydsl.core.types.dsl.StringPath;

import net.dravevan.data.schema.QAbstractEntity;
import net.dravevan.data.schema.tag.QTagEntity;

/**
 * QConnectorConfigGroupEntity is a Querydsl query type for ConnectorConfigGroupEntity
 */
public class QConnectorConfigGroupEntity extends EntityPathBase<ConnectorConfigGroupEntity> {

    private static final long serialVersionUID = -197486721L;

    /**
     * Same two-level default as the config paths, so the default instance has a tag path.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QConnectorConfigGroupEntity connectorConfigGroupEntity = new QConnectorConfigGroupEntity("connectorConfigGroupEntity");

    public final QAbstractEntity _super = new QAbstractEntity(this);

    /**
     * Elements are built with DIRECT2, so each element path also carries its group path.
     */
    public final SetPath<ConnectorConfigEntity, QConnectorConfigEntity> connectorConfigs = this.<ConnectorConfigEntity, QConnectorConfigEntity>createSet("connectorConfigs", ConnectorConfigEntity.class, QConnectorConfigEntity.class, PathInits.DIRECT2);

    public final NumberPath<Long> createTime = _super.createTime;

    public final StringPath description = createString("description");

    public final NumberPath<Long> id = _super.id;

    public final StringPath name = createString("name");

    public final QTagEntity tag;

    public QConnectorConfigGroupEntity(String variable) {
        this(ConnectorConfigGroupEntity.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QConnectorConfigGroupEntity(Path<? extends ConnectorConfigGroupEntity> path) {
        // Keeps the runtime type and metadata of the given path and chooses inits through
        // PathInits.getFor, with INITS as the default.
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QConnectorConfigGroupEntity(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QConnectorConfigGroupEntity(PathMetadata metadata, PathInits inits) {
        this(ConnectorConfigGroupEntity.class, metadata, inits);
    }

    public QConnectorConfigGroupEntity(Class<? extends ConnectorConfigGroupEntity> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        // Null unless the inits include tag, so uses nested deeper than the inits reach get no tag
        // path.
        this.tag = inits.isInitialized("tag") ? new QTagEntity(forProperty("tag"), inits.get("tag")) : null;
    }

}

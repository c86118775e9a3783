/*
 * Provides Querydsl paths over PortEntity: the port number, the inherited id and createTime, and
 * the set of configs using the port. It has no single-valued entity property, so it takes no
 * PathInits, and its constructors only pass type and metadata up.
 */
package net.dravevan.data.schema.connector;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.SetPath;

import net.dravevan.data.schema.QAbstractEntity;

/**
 * QPortEntity is a Querydsl query type for PortEntity
 */
public class QPortEntity extends EntityPathBase<PortEntity> {

    private static final long serialVersionUID = -920039056L;

    /**
     * Default root instance with the query alias portEntity.
     */
    public static final QPortEntity portEntity = new QPortEntity("portEntity");

    public final QAbstractEntity _super = new QAbstractEntity(this);

    /**
     * Element paths use DIRECT2, so each config element also gets its group path.
     */
    public final SetPath<ConnectorConfigEntity, QConnectorConfigEntity> connectorConfigs = this.<ConnectorConfigEntity, QConnectorConfigEntity>createSet("connectorConfigs", ConnectorConfigEntity.class, QConnectorConfigEntity.class, PathInits.DIRECT2);

    public final NumberPath<Long> createTime = _super.createTime;

    public final NumberPath<Long> id = _super.id;

    public final NumberPath<Integer> port = createNumber("port", Integer.class);

    public QPortEntity(String variable) {
        super(PortEntity.class, PathMetadataFactory.forVariable(variable));
    }

    public QPortEntity(Path<? extends PortEntity> path) {
        super(path.getType(), path.getMetadata());
    }

    public QPortEntity(PathMetadata metadata) {
        super(PortEntity.class, metadata);
    }

}

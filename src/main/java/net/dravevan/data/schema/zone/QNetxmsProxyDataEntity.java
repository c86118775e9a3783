package net.dravevan.data.schema.zone;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

import net.dravevan.data.schema.QAbstractEntity;

/**
 * Query class for entities of type {@link net.dravevan.data.schema.zone.NetxmsProxyDataEntity}.
 */
public class QNetxmsProxyDataEntity extends EntityPathBase<NetxmsProxyDataEntity> {

    private static final long serialVersionUID = -1349580214L;

    public static final QNetxmsProxyDataEntity netxmsProxyDataEntity = new QNetxmsProxyDataEntity("netxmsProxyDataEntity");

    public final QAbstractEntity _super = new QAbstractEntity(this);

    public final StringPath address = createString("address");

    //inherited
    public final NumberPath<Long> createTime = _super.createTime;

    //inherited
    public final NumberPath<Long> id = _super.id;

    public final StringPath password = createString("password");

    public final NumberPath<Integer> port = createNumber("port", Integer.class);

    public final NumberPath<Long> tcpProxyNodeId = createNumber("tcpProxyNodeId", Long.class);

    public final StringPath username = createString("username");

    public QNetxmsProxyDataEntity(String variable) {
        super(NetxmsProxyDataEntity.class, PathMetadataFactory.forVariable(variable));
    }

    public QNetxmsProxyDataEntity(Path<? extends NetxmsProxyDataEntity> path) {
        super(path.getType(), path.getMetadata());
    }

    public QNetxmsProxyDataEntity(PathMetadata metadata) {
        super(NetxmsProxyDataEntity.class, metadata);
    }

}

/*
 * Querydsl query type for AbstractConfig that provides typed paths for its id, create time and
 * group link, so queries can filter on them. Every constructor funnels into the last one, which
 * uses the PathInits to decide whether the group path exists.
 */
package net.dravevan.data.schema;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;

import net.dravevan.data.schema.system.QGroupEntity;

public class QAbstractConfig extends EntityPathBase<AbstractConfig> {

    private static final long serialVersionUID = -475109457L;

    /**
     * Default init setting applied when a constructor receives only a variable name or a path.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QAbstractConfig abstractConfig = new QAbstractConfig("abstractConfig");

    /**
     * The inherited paths come from this QAbstractEntity, so id and createTime are the same path
     * objects in both types.
     */
    public final QAbstractEntity _super = new QAbstractEntity(this);

    //inherited
    public final NumberPath<Long> createTime = _super.createTime;

    public final QGroupEntity group;

    //inherited
    public final NumberPath<Long> id = _super.id;

    public QAbstractConfig(String variable) {
        this(AbstractConfig.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QAbstractConfig(Path<? extends AbstractConfig> path) {
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QAbstractConfig(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QAbstractConfig(PathMetadata metadata, PathInits inits) {
        this(AbstractConfig.class, metadata, inits);
    }

    public QAbstractConfig(Class<? extends AbstractConfig> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        // When inits does not mark group as initialized the field is null, and any path access
        // through group on this instance then throws NullPointerException.
        this.group = inits.isInitialized("group") ? new QGroupEntity(forProperty("group")) : null;
    }

}

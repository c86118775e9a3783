package net.dravevan.data.schema.zone;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

import net.dravevan.data.schema.QAbstractEntity;

/**
 * Query class for entities of type {@link net.dravevan.data.schema.zone.RemoteCoreDataEntity}.
 */
public class QRemoteCoreDataEntity extends EntityPathBase<RemoteCoreDataEntity> {

    private static final long serialVersionUID = 628505033L;

    /**
     * the singleton instance of this query class
     */
    public static final QRemoteCoreDataEntity remoteCoreDataEntity =
            new QRemoteCoreDataEntity("remoteCoreDataEntity");

    /**
     * The createTime and id paths below are taken from this parent path rather than created
     * separately.
     */
    public final QAbstractEntity _super = new QAbstractEntity(this);

    public final StringPath accessKey = createString("accessKey");

    /**
     * Path names must match the RemoteCoreDataEntity field names, including the FIELD_ constants
     * there.
     */
    public final StringPath coreId = createString("coreId");

    //inherited
    public final NumberPath<Long> createTime = _super.createTime;

    //inherited
    public final NumberPath<Long> id = _super.id;

    /**
     * instantiates this query class with the default variable
     */
    public QRemoteCoreDataEntity(String variable) {
        // Builds a root path whose alias is the given variable name.
        super(RemoteCoreDataEntity.class, PathMetadataFactory
                .forVariable(variable));
    }

    /**
     * instantiates this query class with a custom path
     */
    public QRemoteCoreDataEntity(Path<? extends RemoteCoreDataEntity> path) {
        // Takes type and metadata from the given path, so this one becomes a property path under
        // it.
        super(path.getType(), path.getMetadata());
    }

    /**
     * instantiates this query class with custom metadata
     */
    public QRemoteCoreDataEntity(PathMetadata metadata) {
        super(RemoteCoreDataEntity.class, metadata);
    }
}

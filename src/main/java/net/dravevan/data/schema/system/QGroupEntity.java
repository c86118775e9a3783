/*
 * Gives Querydsl paths for GroupEntity: licenseKey as a string path, plus id and createTime
 * through QAbstractEntity. QPatchesApplied and QSystemSettings build one of these for their group
 * property.
 */
package net.dravevan.data.schema.system;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

import net.dravevan.data.schema.QAbstractEntity;

/**
 * QGroupEntity is a Querydsl query type for GroupEntity
 */
public class QGroupEntity extends EntityPathBase<GroupEntity> {

    private static final long serialVersionUID = 741953006L;

    /**
     * Root instance with the alias groupEntity, and a query that needs a second alias must create
     * a new QGroupEntity.
     */
    public static final QGroupEntity groupEntity = new QGroupEntity("groupEntity");

    public final QAbstractEntity _super = new QAbstractEntity(this);

    //inherited
    public final NumberPath<Long> createTime = _super.createTime;

    //inherited
    public final NumberPath<Long> id = _super.id;

    public final StringPath licenseKey = createString("licenseKey");

    public QGroupEntity(String variable) {
        super(GroupEntity.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Takes the type and metadata from a path built elsewhere, which is how nested group paths are
     * created under a parent.
     */
    public QGroupEntity(Path<? extends GroupEntity> path) {
        super(path.getType(), path.getMetadata());
    }

    public QGroupEntity(PathMetadata metadata) {
        super(GroupEntity.class, metadata);
    }

}

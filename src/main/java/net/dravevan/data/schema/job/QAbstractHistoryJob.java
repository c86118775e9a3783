/*
 * Querydsl paths for building type-safe queries over AbstractHistoryJob: the static instance is
 * the default query root, and each field is a typed path for one property.
 */
package net.dravevan.data.schema.job;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

import net.dravevan.data.schema.QAbstractEntity;

/**
 * QAbstractHistoryJob is a Querydsl query type for AbstractHistoryJob
 */
public class QAbstractHistoryJob extends EntityPathBase<AbstractHistoryJob> {

    private static final long serialVersionUID = -508213049L;

    public static final QAbstractHistoryJob abstractHistoryJob = new QAbstractHistoryJob("abstractHistoryJob");

    /**
     * Shares this path's metadata, so id and createTime taken from it resolve against the same
     * root as name and description.
     */
    public final QAbstractEntity _super = new QAbstractEntity(this);

    public final NumberPath<Long> createTime = _super.createTime;

    public final StringPath description = createString("description");

    //inherited
    public final NumberPath<Long> id = _super.id;

    public final StringPath name = createString("name");

    public QAbstractHistoryJob(String variable) {
        super(AbstractHistoryJob.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Reuses another path's type and metadata, for example to view a subtype path or to join
     * through this type.
     */
    public QAbstractHistoryJob(Path<? extends AbstractHistoryJob> path) {
        super(path.getType(), path.getMetadata());
    }

    public QAbstractHistoryJob(PathMetadata metadata) {
        super(AbstractHistoryJob.class, metadata);
    }

}

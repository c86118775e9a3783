/*
 * Querydsl paths for querying HistoryJobsRetention rows; every path is taken from the
 * QAbstractRetention parent view, which matches the entity, since it declares no persistent fields
 * of its own.
 */
package net.dravevan.data.schema.job;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.NumberPath;

import net.dravevan.data.schema.QAbstractRetention;
import net.dravevan.data.schema.RetentionPolicy;

/**
 * QHistoryJobsRetention is a Querydsl query type for HistoryJobsRetention
 */
public class QHistoryJobsRetention extends EntityPathBase<HistoryJobsRetention> {

    private static final long serialVersionUID = 2090764464L;

    public static final QHistoryJobsRetention historyJobsRetention = new QHistoryJobsRetention("historyJobsRetention");

    /**
     * Built over this path, so the six inherited paths below are rooted at the same variable as
     * any query that uses this instance.
     */
    public final QAbstractRetention _super = new QAbstractRetention(this);

    //inherited
    public final NumberPath<Long> createTime = _super.createTime;

    //inherited
    public final BooleanPath enabled = _super.enabled;

    //inherited
    public final NumberPath<Long> id = _super.id;

    //inherited
    public final EnumPath<RetentionPolicy> policy = _super.policy;

    //inherited
    public final NumberPath<Integer> retentionValue = _super.retentionValue;

    //inherited
    public final NumberPath<Integer> version = _super.version;

    public QHistoryJobsRetention(String variable) {
        super(HistoryJobsRetention.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Takes its type and metadata from an existing path, as when a join or subquery supplies the
     * HistoryJobsRetention path.
     */
    public QHistoryJobsRetention(Path<? extends HistoryJobsRetention> path) {
        super(path.getType(), path.getMetadata());
    }

    public QHistoryJobsRetention(PathMetadata metadata) {
        super(HistoryJobsRetention.class, metadata);
    }

}

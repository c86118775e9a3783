/*
 * Querydsl query type that exposes PushHistoryJob's properties as typed paths for building
 * queries. The shared static instance serves as the root variable. createTime, description, id and
 * name are taken from the QAbstractHistoryJob view held in _super, while canceled and result are
 * declared here. Every constructor funnels into the three-argument one, which creates executor
 * only when the supplied PathInits name it, so executor is null for inits that leave it out.
 */
package net.dravevan.data.schema.job.push;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QPushHistoryJob is a Querydsl query type for PushHistoryJob
 */
public class QPushHistoryJob extends EntityPathBase<PushHistoryJob> {

    private static final long serialVersionUID = -362846757L;

    /**
     * DIRECT2 initializes direct reference paths two levels deep for a root variable, so executor
     * is built for the static instance and for any instance created from a variable name.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QPushHistoryJob pushHistoryJob = new QPushHistoryJob("pushHistoryJob");

    public final net.dravevan.data.schema.job.QAbstractHistoryJob _super = new net.dravevan.data.schema.job.QAbstractHistoryJob(this);

    public final BooleanPath canceled = createBoolean("canceled");

    //inherited
    public final NumberPath<Long> createTime = _super.createTime;

    //inherited
    public final StringPath description = _super.description;

    public final net.dravevan.data.schema.job.QExecutor executor;

    //inherited
    public final NumberPath<Long> id = _super.id;

    //inherited
    public final StringPath name = _super.name;

    public final StringPath result = createString("result");

    public QPushHistoryJob(String variable) {
        this(PushHistoryJob.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QPushHistoryJob(Path<? extends PushHistoryJob> path) {
        // The inits come from where the given path's metadata sits, with INITS applied only at the
        // root.
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QPushHistoryJob(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QPushHistoryJob(PathMetadata metadata, PathInits inits) {
        this(PushHistoryJob.class, metadata, inits);
    }

    public QPushHistoryJob(Class<? extends PushHistoryJob> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        this.executor = inits.isInitialized("executor") ? new net.dravevan.data.schema.job.QExecutor(forProperty("executor")) : null;
    }

}

/*
 * Querydsl query type for ScanHistoryJob. createTime, description, id and name come from the
 * QAbstractHistoryJob view in _super; canceled and result are declared here, and executor is the
 * path to the embedded executor. Every constructor reaches the three-argument one, which creates
 * executor only when the PathInits name it.
 */
package net.dravevan.data.schema.job.scan;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QScanHistoryJob is a Querydsl query type for ScanHistoryJob
 */
public class QScanHistoryJob extends EntityPathBase<ScanHistoryJob> {

    private static final long serialVersionUID = -237521989L;

    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QScanHistoryJob scanHistoryJob = new QScanHistoryJob("scanHistoryJob");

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

    public QScanHistoryJob(String variable) {
        this(ScanHistoryJob.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QScanHistoryJob(Path<? extends ScanHistoryJob> path) {
        // The inits for a path argument depend on where its metadata sits, with INITS used only
        // when it is a root.
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QScanHistoryJob(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QScanHistoryJob(PathMetadata metadata, PathInits inits) {
        this(ScanHistoryJob.class, metadata, inits);
    }

    public QScanHistoryJob(Class<? extends ScanHistoryJob> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        // QExecutor is built from the property path alone, without nested inits, and the field
        // stays null when the inits leave executor out.
        this.executor = inits.isInitialized("executor") ? new net.dravevan.data.schema.job.QExecutor(forProperty("executor")) : null;
    }

}

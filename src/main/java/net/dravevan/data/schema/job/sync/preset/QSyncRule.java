package net.dravevan.data.schema.job.sync.preset;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.SetPath;
import com.querydsl.core.types.dsl.StringPath;

import net.dravevan.data.schema.QAbstractEntity;
import net.dravevan.data.schema.zone.QZoneEntity;

public class QSyncRule extends EntityPathBase<SyncRule> {

    private static final long serialVersionUID = -808626545L;

    /**
     * DIRECT2 makes toZone, and the zone's own direct to-one paths, available on root instances.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QSyncRule syncRule = new QSyncRule("syncRule");

    public final QAbstractEntity _super = new QAbstractEntity(this);

    //inherited
    public final NumberPath<Long> createTime = _super.createTime;

    //inherited
    public final NumberPath<Long> id = _super.id;

    /**
     * String set path mirroring SyncRule.syncFrom.
     */
    public final SetPath<String, StringPath> syncFrom = this.<String, StringPath>createSet("syncFrom", String.class, StringPath.class, PathInits.DIRECT2);

    public final QZoneEntity toZone;

    public QSyncRule(String variable) {
        this(SyncRule.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QSyncRule(Path<? extends SyncRule> path) {
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QSyncRule(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QSyncRule(PathMetadata metadata, PathInits inits) {
        this(SyncRule.class, metadata, inits);
    }

    public QSyncRule(Class<? extends SyncRule> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        // toZone is null when inits exclude it, for example on a rule reached below the root's
        // init depth. Passing inits.get("toZone") lets the zone's own to-one paths follow.
        this.toZone = inits.isInitialized("toZone") ? new QZoneEntity(forProperty("toZone"), inits.get("toZone")) : null;
    }

}

/*
 * Querydsl query type for AbstractTokenNMSConfig: a token string path plus the paths of the
 * scheduled importer base. All constructors end in the one taking type, metadata and inits. That
 * one builds a QAbstractScheduledNmsImporterConfig on the same metadata and reuses its id,
 * createTime, group, schedule and trackDefaultSchedule paths.
 */
package net.dravevan.data.schema.job.sync;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.StringPath;

import net.dravevan.data.schema.schedule.QScheduleEntity;
import net.dravevan.data.schema.system.QGroupEntity;

/**
 * QAbstractTokenNMSConfig is a Querydsl query type for AbstractTokenNMSConfig
 */
public class QAbstractTokenNMSConfig extends EntityPathBase<AbstractTokenNMSConfig> {

    private static final long serialVersionUID = -1757428298L;

    private static final PathInits INITS = PathInits.DIRECT2;

    /**
     * Default instance bound to the variable name abstractTokenNMSConfig, ready for use in
     * queries.
     */
    public static final QAbstractTokenNMSConfig abstractTokenNMSConfig = new QAbstractTokenNMSConfig("abstractTokenNMSConfig");

    public final QAbstractScheduledNmsImporterConfig _super;

    // inherited
    public final NumberPath<Long> createTime;

    // inherited
    public final QGroupEntity group;

    //inherited
    public final NumberPath<Long> id;

    // inherited
    public final QScheduleEntity schedule;

    /**
     * The only path this type declares itself; it refers to the token property of
     * AbstractTokenNMSConfig.
     */
    public final StringPath token = createString("token");

    // inherited
    public final BooleanPath trackDefaultSchedule;

    public QAbstractTokenNMSConfig(String variable) {
        this(AbstractTokenNMSConfig.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QAbstractTokenNMSConfig(Path<? extends AbstractTokenNMSConfig> path) {
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QAbstractTokenNMSConfig(PathMetadata metadata) {
        // Inits come from the metadata, with INITS as the base.
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QAbstractTokenNMSConfig(PathMetadata metadata, PathInits inits) {
        this(AbstractTokenNMSConfig.class, metadata, inits);
    }

    public QAbstractTokenNMSConfig(Class<? extends AbstractTokenNMSConfig> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        this._super = new QAbstractScheduledNmsImporterConfig(type, metadata, inits);
        this.createTime = _super.createTime;
        this.group = _super.group;
        this.id = _super.id;
        // Copied from _super, so it is null unless the inits include schedule; check it before
        // navigating into it.
        this.schedule = _super.schedule;
        this.trackDefaultSchedule = _super.trackDefaultSchedule;
    }

}

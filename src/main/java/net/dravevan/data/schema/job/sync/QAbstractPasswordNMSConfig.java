/*
 * Querydsl query type for AbstractPasswordNMSConfig, adding username and password string paths to
 * those of the scheduled importer base. The final constructor builds a
 * QAbstractScheduledNmsImporterConfig over the same type, metadata and inits and copies its paths
 * into the inherited fields. As a result, schedule here is null whenever the parent left it
 * uninitialized.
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
 * QAbstractPasswordNMSConfig is a Querydsl query type for AbstractPasswordNMSConfig
 */
public class QAbstractPasswordNMSConfig extends EntityPathBase<AbstractPasswordNMSConfig> {

    private static final long serialVersionUID = 2020324162L;

    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QAbstractPasswordNMSConfig abstractPasswordNMSConfig = new QAbstractPasswordNMSConfig("abstractPasswordNMSConfig");

    /**
     * Parent query type that shares this path's metadata; the inherited fields below point at its
     * paths.
     */
    public final QAbstractScheduledNmsImporterConfig _super;

    // inherited
    public final NumberPath<Long> createTime;

    // inherited
    public final QGroupEntity group;

    //inherited
    public final NumberPath<Long> id;

    /**
     * Field initializers run after the super call and before the constructor body, so these paths
     * exist before _super is built.
     */
    public final StringPath password = createString("password");

    // inherited
    public final QScheduleEntity schedule;

    // inherited
    public final BooleanPath trackDefaultSchedule;

    public final StringPath username = createString("username");

    public QAbstractPasswordNMSConfig(String variable) {
        this(AbstractPasswordNMSConfig.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QAbstractPasswordNMSConfig(Path<? extends AbstractPasswordNMSConfig> path) {
        // Keeps the given path's own type and metadata and chooses inits from its metadata, with
        // INITS as the base.
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QAbstractPasswordNMSConfig(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QAbstractPasswordNMSConfig(PathMetadata metadata, PathInits inits) {
        this(AbstractPasswordNMSConfig.class, metadata, inits);
    }

    public QAbstractPasswordNMSConfig(Class<? extends AbstractPasswordNMSConfig> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        // Because it gets the same metadata, _super's paths resolve against this same query
        // variable.
        this._super = new QAbstractScheduledNmsImporterConfig(type, metadata, inits);
        this.createTime = _super.createTime;
        this.group = _super.group;
        this.id = _super.id;
        this.schedule = _super.schedule;
        this.trackDefaultSchedule = _super.trackDefaultSchedule;
    }

}

/*
 * Querydsl query type for AbstractScheduledNmsImporterConfig, exposing typed paths for the
 * inherited id, createTime and group plus schedule and trackDefaultSchedule, for type-checked
 * queries. Each constructor ends in the last one. That one creates a QAbstractConfig over the same
 * metadata and reuses its paths, so parent and child paths name the same properties.
 */
package net.dravevan.data.schema.job.sync;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;

import net.dravevan.data.schema.QAbstractConfig;
import net.dravevan.data.schema.schedule.QScheduleEntity;
import net.dravevan.data.schema.system.QGroupEntity;

/**
 * QAbstractScheduledNmsImporterConfig is a Querydsl query type for AbstractScheduledNmsImporterConfig
 */
public class QAbstractScheduledNmsImporterConfig extends EntityPathBase<AbstractScheduledNmsImporterConfig> {

    private static final long serialVersionUID = -52737356L;

    /**
     * DIRECT2 initializes nested entity paths two levels deep.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    /**
     * Shared default instance whose query variable is named abstractScheduledNmsImporterConfig.
     */
    public static final QAbstractScheduledNmsImporterConfig abstractScheduledNmsImporterConfig = new QAbstractScheduledNmsImporterConfig("abstractScheduledNmsImporterConfig");

    public final QAbstractConfig _super;

    //inherited
    public final NumberPath<Long> createTime;

    //inherited
    public final QGroupEntity group;

    //inherited
    public final NumberPath<Long> id;

    public final QScheduleEntity schedule;

    public final BooleanPath trackDefaultSchedule = createBoolean("trackDefaultSchedule");

    public QAbstractScheduledNmsImporterConfig(String variable) {
        this(AbstractScheduledNmsImporterConfig.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QAbstractScheduledNmsImporterConfig(Path<? extends AbstractScheduledNmsImporterConfig> path) {
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QAbstractScheduledNmsImporterConfig(PathMetadata metadata) {
        // Derives the init settings from the metadata, with INITS as the base.
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QAbstractScheduledNmsImporterConfig(PathMetadata metadata, PathInits inits) {
        this(AbstractScheduledNmsImporterConfig.class, metadata, inits);
    }

    public QAbstractScheduledNmsImporterConfig(Class<? extends AbstractScheduledNmsImporterConfig> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        this._super = new QAbstractConfig(type, metadata, inits);
        this.createTime = _super.createTime;
        this.group = _super.group;
        this.id = _super.id;
        // schedule is built only if the inits allow it, and it gets its own nested inits;
        // otherwise it is null, and navigating through it throws a NullPointerException.
        this.schedule = inits.isInitialized("schedule") ? new QScheduleEntity(forProperty("schedule"), inits.get("schedule")) : null;
    }

}

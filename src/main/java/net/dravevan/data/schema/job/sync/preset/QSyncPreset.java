/*
 * Querydsl path type for SyncPreset, with nested paths for its associations and a set path for its
 * rules. Every constructor funnels into the three-argument one, which uses a PathInits to decide
 * which nested paths to build; those it skips stay null. With DIRECT2 as the root setting, the
 * default syncPreset instance builds all four associations, and schedule gets its own nested paths
 * one level further.
 */
package net.dravevan.data.schema.job.sync.preset;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.SetPath;

import net.dravevan.data.schema.QAbstractEntity;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.data.schema.schedule.QScheduleEntity;

public class QSyncPreset extends EntityPathBase<SyncPreset> {

    private static final long serialVersionUID = 238750130L;

    /**
     * DIRECT2 builds direct properties two levels deep, for example syncPreset.schedule and the
     * direct properties of that schedule path.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QSyncPreset syncPreset = new QSyncPreset("syncPreset");

    public final QAbstractEntity _super = new QAbstractEntity(this);

    public final QNmsAdvancedSettings advancedSettings;

    //inherited
    public final NumberPath<Long> createTime = _super.createTime;

    public final QNmsConnectionDetails connectionDetails;

    public final QNmsCredentials credentials;

    //inherited
    public final NumberPath<Long> id = _super.id;

    public final EnumPath<ImporterType> importerType = createEnum("importerType", ImporterType.class);

    public final NumberPath<Long> lastSyncTime = createNumber("lastSyncTime", Long.class);

    public final QScheduleEntity schedule;

    /**
     * Elements are typed as QSyncRule, for example through any(), and each element path is built
     * with DIRECT2 inits, so its toZone is available.
     */
    public final SetPath<SyncRule, QSyncRule> syncRules = this.<SyncRule, QSyncRule>createSet("syncRules", SyncRule.class, QSyncRule.class, PathInits.DIRECT2);

    public final BooleanPath trackDefaultSchedule = createBoolean("trackDefaultSchedule");

    public final NumberPath<Integer> version = createNumber("version", Integer.class);

    public QSyncPreset(String variable) {
        this(SyncPreset.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QSyncPreset(Path<? extends SyncPreset> path) {
        // getFor hands back INITS when the metadata is a root variable and narrower settings for a
        // nested property, so deeply nested presets build fewer child paths.
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QSyncPreset(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QSyncPreset(PathMetadata metadata, PathInits inits) {
        this(SyncPreset.class, metadata, inits);
    }

    public QSyncPreset(Class<? extends SyncPreset> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        // A nested path left null here makes query code that dereferences it fail with a
        // NullPointerException, so the inits must cover every association a query walks.
        this.advancedSettings = inits.isInitialized("advancedSettings") ? new QNmsAdvancedSettings(forProperty("advancedSettings")) : null;
        this.connectionDetails = inits.isInitialized("connectionDetails") ? new QNmsConnectionDetails(forProperty("connectionDetails")) : null;
        this.credentials = inits.isInitialized("credentials") ? new QNmsCredentials(forProperty("credentials")) : null;
        // QScheduleEntity also receives its slice of the inits, so it can decide about its own
        // nested paths; the three Nms paths take only metadata.
        this.schedule = inits.isInitialized("schedule") ? new QScheduleEntity(forProperty("schedule"), inits.get("schedule")) : null;
    }

}

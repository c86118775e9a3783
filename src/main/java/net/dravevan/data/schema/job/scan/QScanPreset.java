/*
 * Querydsl query type for ScanPreset, giving paths for its flags, last scan timestamp, subnets
 * string, schedule and the set of scan address results. The QAbstractConfig view in _super is
 * created in the three-argument constructor with the same type, metadata and inits, and
 * createTime, group and id are copied from it afterwards. schedule is built only when the
 * PathInits name it, and the other constructors delegate to that constructor.
 */
package net.dravevan.data.schema.job.scan;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.SetPath;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QScanPreset is a Querydsl query type for ScanPreset
 */
public class QScanPreset extends EntityPathBase<ScanPreset> {

    private static final long serialVersionUID = -1369638639L;

    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QScanPreset scanPreset = new QScanPreset("scanPreset");

    public final net.dravevan.data.schema.QAbstractConfig _super;

    public final BooleanPath addDiscoveredDevices = createBoolean("addDiscoveredDevices");

    //inherited
    public final NumberPath<Long> createTime;

    public final StringPath description = createString("description");

    //inherited
    public final net.dravevan.data.schema.system.QGroupEntity group;

    //inherited
    public final NumberPath<Long> id;

    public final NumberPath<Long> lastScanTimestamp = createNumber("lastScanTimestamp", Long.class);

    public final StringPath name = createString("name");

    /**
     * A set path with its own fixed DIRECT2 setting: element paths are not created while this type
     * is built, so the back reference from QScanAddressResult does not loop.
     */
    public final SetPath<ScanAddressResult, QScanAddressResult> scanAddressResults = this.<ScanAddressResult, QScanAddressResult>createSet("scanAddressResults", ScanAddressResult.class, QScanAddressResult.class, PathInits.DIRECT2);

    public final net.dravevan.data.schema.schedule.QScheduleEntity schedule;

    public final StringPath subnetsAsString = createString("subnetsAsString");

    public final BooleanPath trackDefaultSchedule = createBoolean("trackDefaultSchedule");

    public QScanPreset(String variable) {
        this(ScanPreset.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QScanPreset(Path<? extends ScanPreset> path) {
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QScanPreset(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QScanPreset(PathMetadata metadata, PathInits inits) {
        this(ScanPreset.class, metadata, inits);
    }

    public QScanPreset(Class<? extends ScanPreset> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        this._super = new net.dravevan.data.schema.QAbstractConfig(type, metadata, inits);
        // These assignments have to come after _super is set; the fields are final with no
        // initializer, and reading _super earlier would fail with a NullPointerException.
        this.createTime = _super.createTime;
        this.group = _super.group;
        this.id = _super.id;
        this.schedule = inits.isInitialized("schedule") ? new net.dravevan.data.schema.schedule.QScheduleEntity(forProperty("schedule"), inits.get("schedule")) : null;
    }

}

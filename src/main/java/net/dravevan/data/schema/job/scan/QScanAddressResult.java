/*
 * Querydsl query type for ScanAddressResult, giving typed paths for the scanned address, the
 * reverse DNS name, ping, ssh and telnet availability, the present value and the owning scan
 * preset. createTime and id come from the QAbstractEntity view in _super. Constructors delegate to
 * the three-argument form, which builds scanPreset only when the PathInits include it.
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
 * QScanAddressResult is a Querydsl query type for ScanAddressResult
 */
public class QScanAddressResult extends EntityPathBase<ScanAddressResult> {

    private static final long serialVersionUID = -1687652673L;

    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QScanAddressResult scanAddressResult = new QScanAddressResult("scanAddressResult");

    public final net.dravevan.data.schema.QAbstractEntity _super = new net.dravevan.data.schema.QAbstractEntity(this);

    public final StringPath address = createString("address");

    //inherited
    public final NumberPath<Long> createTime = _super.createTime;

    //inherited
    public final NumberPath<Long> id = _super.id;

    public final BooleanPath pingAvailable = createBoolean("pingAvailable");

    /**
     * A numeric path, because the entity field is an int holding 1 or 0 from a formula rather than
     * a boolean.
     */
    public final NumberPath<Integer> present = createNumber("present", Integer.class);

    public final StringPath reverseDns = createString("reverseDns");

    /**
     * QScanPreset refers back here only through a set path, so creating this reference does not
     * recurse into another QScanAddressResult.
     */
    public final QScanPreset scanPreset;

    public final BooleanPath sshAvailable = createBoolean("sshAvailable");

    public final BooleanPath telnetAvailable = createBoolean("telnetAvailable");

    public QScanAddressResult(String variable) {
        this(ScanAddressResult.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QScanAddressResult(Path<? extends ScanAddressResult> path) {
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QScanAddressResult(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QScanAddressResult(PathMetadata metadata, PathInits inits) {
        this(ScanAddressResult.class, metadata, inits);
    }

    public QScanAddressResult(Class<? extends ScanAddressResult> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        // scanPreset gets the nested inits, and QScanPreset in turn builds its schedule path only
        // if those include it.
        this.scanPreset = inits.isInitialized("scanPreset") ? new QScanPreset(forProperty("scanPreset"), inits.get("scanPreset")) : null;
    }

}

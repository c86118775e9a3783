/*
 * Gives Querydsl paths for PatchesApplied, including a nested QGroupEntity for its group, so
 * conditions can reach group.id or group.licenseKey. Whether that nested path exists depends on
 * the PathInits passed along the constructor chain, and every constructor ends in the last one.
 */
package net.dravevan.data.schema.system;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;

import net.dravevan.data.schema.QAbstractEntity;

/**
 * QPatchesApplied is a Querydsl query type for PatchesApplied
 */
public class QPatchesApplied extends EntityPathBase<PatchesApplied> {

    private static final long serialVersionUID = -1735411077L;

    /**
     * DIRECT2 initializes entity-valued properties two levels down from a root path, which is what
     * makes group non-null on the root instance.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QPatchesApplied patchesApplied = new QPatchesApplied("patchesApplied");

    public final QAbstractEntity _super = new QAbstractEntity(this);

    public final BooleanPath backupDuplicityRemoval = createBoolean("backupDuplicityRemoval");

    public final BooleanPath backupLineEndingsFix = createBoolean("backupLineEndingsFix");

    //inherited
    public final NumberPath<Long> createTime = _super.createTime;

    public final QGroupEntity group;

    //inherited
    public final NumberPath<Long> id = _super.id;

    public final BooleanPath trailingWhitespaceRemoval = createBoolean("trailingWhitespaceRemoval");

    public QPatchesApplied(String variable) {
        this(PatchesApplied.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QPatchesApplied(Path<? extends PatchesApplied> path) {
        // getFor uses INITS only when the path is a root variable, and deeper paths get fewer
        // initialized levels.
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QPatchesApplied(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QPatchesApplied(PathMetadata metadata, PathInits inits) {
        this(PatchesApplied.class, metadata, inits);
    }

    public QPatchesApplied(Class<? extends PatchesApplied> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        // When the inits leave group out, the field stays null and any use of it throws
        // NullPointerException.
        this.group = inits.isInitialized("group") ? new QGroupEntity(forProperty("group")) : null;
    }

}

/*
 * Querydsl path type for CliModeChangePasswordEntity, used to build type-checked predicates and
 * projections over its stored properties. The inherited id and createTime are taken from the
 * QAbstractEntity held in _super. The four transient counters have no path, so queries cannot
 * filter on them.
 */
package net.dravevan.data.schema.credentials;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

import net.dravevan.data.schema.QAbstractEntity;

/**
 * QCliModeChangePasswordEntity is a Querydsl query type for CliModeChangePasswordEntity
 */
public class QCliModeChangePasswordEntity extends EntityPathBase<CliModeChangePasswordEntity> {

    private static final long serialVersionUID = 1667418740L;

    /**
     * Shared root instance, whose alias is the variable name given here.
     */
    public static final QCliModeChangePasswordEntity cliModeChangePasswordEntity = new QCliModeChangePasswordEntity("cliModeChangePasswordEntity");

    public final QAbstractEntity _super = new QAbstractEntity(this);

    public final NumberPath<Long> createTime = _super.createTime;

    public final StringPath description = createString("description");

    public final BooleanPath highSecurityMode = createBoolean("highSecurityMode");

    //inherited
    public final NumberPath<Long> id = _super.id;

    public final StringPath password = createString("password");

    public final StringPath uuid = createString("uuid");

    /**
     * The three constructors create a root from an alias, rebind an existing path's type and
     * metadata, or attach to given metadata, as when nested under another path.
     */
    public QCliModeChangePasswordEntity(String variable) {
        super(CliModeChangePasswordEntity.class, PathMetadataFactory.forVariable(variable));
    }

    public QCliModeChangePasswordEntity(Path<? extends CliModeChangePasswordEntity> path) {
        super(path.getType(), path.getMetadata());
    }

    public QCliModeChangePasswordEntity(PathMetadata metadata) {
        super(CliModeChangePasswordEntity.class, metadata);
    }

}

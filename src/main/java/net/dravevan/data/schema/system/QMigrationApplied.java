/*
 * Gives Querydsl paths for MigrationApplied, so queries can filter on migrationId and completed,
 * with id and createTime taken from QAbstractEntity.
 */
package net.dravevan.data.schema.system;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.NumberPath;

import net.dravevan.data.schema.QAbstractEntity;

/**
 * QMigrationApplied is a Querydsl query type for MigrationApplied
 */
public class QMigrationApplied extends EntityPathBase<MigrationApplied> {

    private static final long serialVersionUID = 2101705123L;

    /**
     * Shared root instance whose alias is migrationApplied.
     */
    public static final QMigrationApplied migrationApplied = new QMigrationApplied("migrationApplied");

    public final QAbstractEntity _super = new QAbstractEntity(this);

    /**
     * Lets a query select, for example, only the rows whose completed flag is still false.
     */
    public final BooleanPath completed = createBoolean("completed");

    //inherited
    public final NumberPath<Long> createTime = _super.createTime;

    //inherited
    public final NumberPath<Long> id = _super.id;

    /**
     * Typed as MigrationId, so eq and in accept only constants of that enum, and a wrong type
     * fails at compile time.
     */
    public final EnumPath<MigrationId> migrationId = createEnum("migrationId", MigrationId.class);

    public QMigrationApplied(String variable) {
        super(MigrationApplied.class, PathMetadataFactory.forVariable(variable));
    }

    public QMigrationApplied(Path<? extends MigrationApplied> path) {
        super(path.getType(), path.getMetadata());
    }

    public QMigrationApplied(PathMetadata metadata) {
        super(MigrationApplied.class, metadata);
    }

}

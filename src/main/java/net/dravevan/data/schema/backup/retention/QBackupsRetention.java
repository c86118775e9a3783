/*
 * Querydsl query type for BackupsRetention, used to build type-safe query predicates. The static
 * backupsRetention instance serves as the default root path. Every property path is borrowed from
 * the QAbstractRetention held in _super, so inherited columns are reached directly on this type.
 */
package net.dravevan.data.schema.backup.retention;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.NumberPath;

/**
 * QBackupsRetention is a Querydsl query type for BackupsRetention
 *
 */
public class QBackupsRetention extends EntityPathBase<BackupsRetention> {

    private static final long serialVersionUID = -819195810L;

    public static final QBackupsRetention backupsRetention = new QBackupsRetention("backupsRetention");

    /**
     * Must stay declared before the inherited fields, since Java runs field initializers in order
     * and those fields read their paths from _super.
     */
    public final net.dravevan.data.schema.QAbstractRetention _super = new net.dravevan.data.schema.QAbstractRetention(this);

    //inherited
    public final NumberPath<Long> createTime = _super.createTime;

    //inherited
    public final BooleanPath enabled = _super.enabled;

    //inherited
    public final NumberPath<Long> id = _super.id;

    //inherited
    public final EnumPath<net.dravevan.data.schema.RetentionPolicy> policy = _super.policy;

    //inherited
    public final NumberPath<Integer> retentionValue = _super.retentionValue;

    //inherited
    public final NumberPath<Integer> version = _super.version;

    public QBackupsRetention(String variable) {
        super(BackupsRetention.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Reuses the given path's type and metadata, so it can wrap a path to a subtype.
     */
    public QBackupsRetention(Path<? extends BackupsRetention> path) {
        super(path.getType(), path.getMetadata());
    }

    public QBackupsRetention(PathMetadata metadata) {
        super(BackupsRetention.class, metadata);
    }

}

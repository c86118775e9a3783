/*
 * Gives query paths over the tag link rows, both numeric ids, so filters can be found by tag id,
 * or tags by filter id, without loading either entity.
 */
package net.dravevan.data.schema.backup.filter;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;

/**
 * QDynamicBackupFilterToTagEntity is a Querydsl query type for DynamicBackupFilterToTagEntity
 */
@SuppressWarnings("all")
public class QDynamicBackupFilterToTagEntity extends EntityPathBase<DynamicBackupFilterToTagEntity> {

    private static final long serialVersionUID = 1180755678L;

    /**
     * Default instance aliased by its own variable name. Build another with a different name to
     * join the table twice.
     */
    public static final QDynamicBackupFilterToTagEntity dynamicBackupFilterToTagEntity = new QDynamicBackupFilterToTagEntity("dynamicBackupFilterToTagEntity");

    public final NumberPath<Long> backupFilterId = createNumber("backupFilterId", Long.class);

    public final NumberPath<Long> tagId = createNumber("tagId", Long.class);

    public QDynamicBackupFilterToTagEntity(String variable) {
        super(DynamicBackupFilterToTagEntity.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Takes type and metadata from an existing path, for example an alias made in a join.
     */
    public QDynamicBackupFilterToTagEntity(Path<? extends DynamicBackupFilterToTagEntity> path) {
        super(path.getType(), path.getMetadata());
    }

    public QDynamicBackupFilterToTagEntity(PathMetadata metadata) {
        super(DynamicBackupFilterToTagEntity.class, metadata);
    }

}

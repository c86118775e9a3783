/*
 * Gives query paths over the device type link rows, so filters can be selected by device type, or
 * device types by filter, without touching the entity's collection.
 */
package net.dravevan.data.schema.backup.filter;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QDynamicBackupFilterToDeviceTypeEntity is a Querydsl query type for DynamicBackupFilterToDeviceTypeEntity
 */
@SuppressWarnings("all")
public class QDynamicBackupFilterToDeviceTypeEntity extends EntityPathBase<DynamicBackupFilterToDeviceTypeEntity> {

    private static final long serialVersionUID = -953830190L;

    /**
     * Default instance aliased by its own variable name.
     */
    public static final QDynamicBackupFilterToDeviceTypeEntity dynamicBackupFilterToDeviceTypeEntity = new QDynamicBackupFilterToDeviceTypeEntity("dynamicBackupFilterToDeviceTypeEntity");

    public final NumberPath<Long> backupFilterId = createNumber("backupFilterId", Long.class);

    /**
     * A plain string path, so comparisons take the constant's name() rather than the enum value.
     */
    public final StringPath deviceType = createString("deviceType");

    public QDynamicBackupFilterToDeviceTypeEntity(String variable) {
        super(DynamicBackupFilterToDeviceTypeEntity.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Reuses another path's type and metadata, which is how a join or subquery alias gets a typed
     * view.
     */
    public QDynamicBackupFilterToDeviceTypeEntity(Path<? extends DynamicBackupFilterToDeviceTypeEntity> path) {
        super(path.getType(), path.getMetadata());
    }

    public QDynamicBackupFilterToDeviceTypeEntity(PathMetadata metadata) {
        super(DynamicBackupFilterToDeviceTypeEntity.class, metadata);
    }

}

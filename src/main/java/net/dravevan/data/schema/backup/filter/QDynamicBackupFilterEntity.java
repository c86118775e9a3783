/*
 * Gives type-checked query paths for backup filters. Each public field names one entity property,
 * and a query combines them into predicates and sorts against an alias. Own properties come from
 * create calls, inherited ones are borrowed from the superclass query type built on this same
 * path, and the two collections are set paths queried per element.
 */
package net.dravevan.data.schema.backup.filter;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.SetPath;
import com.querydsl.core.types.dsl.StringPath;

import net.dravevan.data.schema.QAbstractEntity;
import net.dravevan.data.schema.tag.QTagEntity;
import net.dravevan.data.schema.tag.TagEntity;

import software.pritanor.core_api.shared.DeviceType;

/**
 * QDynamicBackupFilterEntity is a Querydsl query type for DynamicBackupFilterEntity
 */
@SuppressWarnings("all")
public class QDynamicBackupFilterEntity extends EntityPathBase<DynamicBackupFilterEntity> {

    private static final long serialVersionUID = -238571673L;

    /**
     * Default instance whose alias is its variable name. Create a second one with its own name to
     * use the entity twice in one query.
     */
    public static final QDynamicBackupFilterEntity dynamicBackupFilterEntity = new QDynamicBackupFilterEntity("dynamicBackupFilterEntity");

    /**
     * Built on this path, so inherited properties resolve against this alias.
     */
    public final QAbstractEntity _super = new QAbstractEntity(this);

    /**
     * The string passed to each create call must equal the entity field name, and renaming a field
     * without it makes queries fail.
     */
    public final EnumPath<BackupFilterAppliedType> appliedToType = createEnum("appliedToType", BackupFilterAppliedType.class);

    public final EnumPath<BackupFilterConditionType> conditionType = createEnum("conditionType", BackupFilterConditionType.class);

    //inherited
    public final NumberPath<Long> createTime = _super.createTime;

    public final SetPath<DeviceType, EnumPath<DeviceType>> deviceTypes = this.<DeviceType, EnumPath<DeviceType>>createSet("deviceTypes", DeviceType.class, EnumPath.class, PathInits.DIRECT2);

    //inherited
    public final NumberPath<Long> id = _super.id;

    public final StringPath name = createString("name");

    public final SetPath<TagEntity, QTagEntity> tags = this.createSet("tags", TagEntity.class, QTagEntity.class, PathInits.DIRECT2);

    public final StringPath text = createString("text");

    public final EnumPath<BackupFilterType> type = createEnum("type", BackupFilterType.class);

    public QDynamicBackupFilterEntity(String variable) {
        super(DynamicBackupFilterEntity.class, PathMetadataFactory.forVariable(variable));
    }

    public QDynamicBackupFilterEntity(Path<? extends DynamicBackupFilterEntity> path) {
        super(path.getType(), path.getMetadata());
    }

    public QDynamicBackupFilterEntity(PathMetadata metadata) {
        super(DynamicBackupFilterEntity.class, metadata);
    }

}

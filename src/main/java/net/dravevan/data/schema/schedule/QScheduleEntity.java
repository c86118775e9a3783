package net.dravevan.data.schema.schedule;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.SetPath;
import com.querydsl.core.types.dsl.StringPath;

import net.dravevan.data.schema.QAbstractEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.device.QDeviceEntity;
import net.dravevan.data.schema.system.QGroupEntity;

/**
 * QScheduleEntity is a Querydsl query type for ScheduleEntity
 */
public class QScheduleEntity extends EntityPathBase<ScheduleEntity> {

    private static final long serialVersionUID = -1120357046L;

    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QScheduleEntity scheduleEntity = new QScheduleEntity("scheduleEntity");

    public final QAbstractEntity _super = new QAbstractEntity(this);

    //inherited
    public final NumberPath<Long> createTime = _super.createTime;

    public final StringPath cronExpression = createString("cronExpression");

    public final SetPath<DeviceEntity, QDeviceEntity> devices = this.<DeviceEntity, QDeviceEntity>createSet("devices", DeviceEntity.class, QDeviceEntity.class, PathInits.DIRECT2);

    public final QGroupEntity group;

    //inherited
    public final NumberPath<Long> id = _super.id;

    public final BooleanPath isDefault = createBoolean("isDefault");

    public final StringPath name = createString("name");

    public final NumberPath<Integer> usedOnConfigPush = createNumber("usedOnConfigPush", Integer.class);

    public final NumberPath<Integer> usedOnDevices = createNumber("usedOnDevices", Integer.class);

    public final NumberPath<Integer> usedOnImporters = createNumber("usedOnImporters", Integer.class);

    public final NumberPath<Integer> usedOnNetworkScans = createNumber("usedOnNetworkScans", Integer.class);

    public QScheduleEntity(String variable) {
        this(ScheduleEntity.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QScheduleEntity(Path<? extends ScheduleEntity> path) {
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QScheduleEntity(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QScheduleEntity(PathMetadata metadata, PathInits inits) {
        this(ScheduleEntity.class, metadata, inits);
    }

    public QScheduleEntity(Class<? extends ScheduleEntity> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        this.group = inits.isInitialized("group") ? new QGroupEntity(forProperty("group")) : null;
    }

}

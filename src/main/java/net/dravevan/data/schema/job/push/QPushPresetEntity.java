/*
 * Querydsl query type for PushPresetEntity, exposing typed paths for its commands, mode flags,
 * timing numbers, uuid and the sets of device targets, tag targets and output groups. The
 * QAbstractConfig view in _super is created inside the three-argument constructor from the same
 * type, metadata and inits, and createTime, group and id are then copied from it.
 * pushAdvancedSettings and schedule are built in that constructor as well, each only when the
 * PathInits name it. All other constructors resolve a type, metadata and inits and delegate to
 * that constructor.
 */
package net.dravevan.data.schema.job.push;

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
 * QPushPresetEntity is a Querydsl query type for PushPresetEntity
 */
public class QPushPresetEntity extends EntityPathBase<PushPresetEntity> {

    private static final long serialVersionUID = 1571725940L;

    private static final PathInits INITS = PathInits.DIRECT2;

    /**
     * The shared instance goes through the String constructor, so it uses INITS and gets its
     * pushAdvancedSettings and schedule paths built.
     */
    public static final QPushPresetEntity pushPresetEntity = new QPushPresetEntity("pushPresetEntity");

    /**
     * _super is given the same type, metadata and inits as this instance, so its paths resolve
     * against the same variable as the paths declared here.
     */
    public final net.dravevan.data.schema.QAbstractConfig _super;

    public final StringPath commands = createString("commands");

    //inherited
    public final NumberPath<Long> createTime;

    public final StringPath description = createString("description");

    /**
     * deviceTargets, tagTargets and outputGroups use a fixed DIRECT2 setting for their elements
     * instead of the constructor's inits.
     */
    public final SetPath<net.dravevan.data.schema.device.DeviceEntity, net.dravevan.data.schema.device.QDeviceEntity> deviceTargets = this.<net.dravevan.data.schema.device.DeviceEntity, net.dravevan.data.schema.device.QDeviceEntity>createSet("deviceTargets", net.dravevan.data.schema.device.DeviceEntity.class, net.dravevan.data.schema.device.QDeviceEntity.class, PathInits.DIRECT2);

    public final NumberPath<Long> finishTime = createNumber("finishTime", Long.class);

    //inherited
    public final net.dravevan.data.schema.system.QGroupEntity group;

    //inherited
    public final NumberPath<Long> id;

    public final NumberPath<Long> lastTimeExecution = createNumber("lastTimeExecution", Long.class);

    public final StringPath name = createString("name");

    public final SetPath<net.dravevan.data.schema.job.push.PushOutputGroupEntity, net.dravevan.data.schema.job.push.QPushOutputGroupEntity> outputGroups = this.<net.dravevan.data.schema.job.push.PushOutputGroupEntity, net.dravevan.data.schema.job.push.QPushOutputGroupEntity>createSet("outputGroups", net.dravevan.data.schema.job.push.PushOutputGroupEntity.class, net.dravevan.data.schema.job.push.QPushOutputGroupEntity.class, PathInits.DIRECT2);

    public final QPushAdvancedSettingsEntity pushAdvancedSettings;

    public final BooleanPath regular = createBoolean("regular");

    public final BooleanPath requireConfigureMode = createBoolean("requireConfigureMode");

    public final BooleanPath requireEnableMode = createBoolean("requireEnableMode");

    public final net.dravevan.data.schema.schedule.QScheduleEntity schedule;

    public final NumberPath<Long> startTime = createNumber("startTime", Long.class);

    public final SetPath<net.dravevan.data.schema.tag.TagEntity, net.dravevan.data.schema.tag.QTagEntity> tagTargets = this.<net.dravevan.data.schema.tag.TagEntity, net.dravevan.data.schema.tag.QTagEntity>createSet("tagTargets", net.dravevan.data.schema.tag.TagEntity.class, net.dravevan.data.schema.tag.QTagEntity.class, PathInits.DIRECT2);

    public final BooleanPath trackDefaultSchedule = createBoolean("trackDefaultSchedule");

    public final StringPath uuid = createString("uuid");

    public QPushPresetEntity(String variable) {
        this(PushPresetEntity.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QPushPresetEntity(Path<? extends PushPresetEntity> path) {
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QPushPresetEntity(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QPushPresetEntity(PathMetadata metadata, PathInits inits) {
        this(PushPresetEntity.class, metadata, inits);
    }

    public QPushPresetEntity(Class<? extends PushPresetEntity> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        this._super = new net.dravevan.data.schema.QAbstractConfig(type, metadata, inits);
        // These copies must follow the _super assignment; read any earlier, _super would still be
        // null and the constructor would throw a NullPointerException.
        this.createTime = _super.createTime;
        this.group = _super.group;
        this.id = _super.id;
        // Each reference path is built only when the inits name it and receives the matching
        // nested inits; otherwise the field is null, and a query through it needs an instance
        // created with deeper inits.
        this.pushAdvancedSettings = inits.isInitialized("pushAdvancedSettings") ? new QPushAdvancedSettingsEntity(forProperty("pushAdvancedSettings"), inits.get("pushAdvancedSettings")) : null;
        this.schedule = inits.isInitialized("schedule") ? new net.dravevan.data.schema.schedule.QScheduleEntity(forProperty("schedule"), inits.get("schedule")) : null;
    }

}

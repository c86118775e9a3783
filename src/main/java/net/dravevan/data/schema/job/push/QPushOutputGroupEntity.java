/*
 * Querydsl query type for PushOutputGroupEntity, giving typed paths for its name, error enum,
 * output bytes, its set of output group devices and its parent push preset. createTime and id come
 * from the QAbstractEntity view in _super. Constructors delegate to the three-argument form, which
 * builds pushPreset only when the PathInits include it and then hands that preset the nested
 * inits, so how deep a query can navigate through pushPreset depends on the inits passed at the
 * top.
 */
package net.dravevan.data.schema.job.push;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.ArrayPath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.SetPath;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QPushOutputGroupEntity is a Querydsl query type for PushOutputGroupEntity
 */
public class QPushOutputGroupEntity extends EntityPathBase<PushOutputGroupEntity> {

    private static final long serialVersionUID = -559063057L;

    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QPushOutputGroupEntity pushOutputGroupEntity = new QPushOutputGroupEntity("pushOutputGroupEntity");

    public final net.dravevan.data.schema.QAbstractEntity _super = new net.dravevan.data.schema.QAbstractEntity(this);

    //inherited
    public final NumberPath<Long> createTime = _super.createTime;

    public final EnumPath<software.pritanor.core_api.operation.push.PushError> error = createEnum("error", software.pritanor.core_api.operation.push.PushError.class);

    //inherited
    public final NumberPath<Long> id = _super.id;

    public final StringPath name = createString("name");

    /**
     * output is a byte-array path, so it is addressed as an array of Byte elements rather than as
     * a string.
     */
    public final ArrayPath<byte[], Byte> output = createArray("output", byte[].class);

    /**
     * The element paths use a fixed DIRECT2 setting rather than the inits given to the
     * constructor.
     */
    public final SetPath<net.dravevan.data.schema.job.push.OutputGroupDeviceEntity, net.dravevan.data.schema.job.push.QOutputGroupDeviceEntity> outputGroupDevices = this.<net.dravevan.data.schema.job.push.OutputGroupDeviceEntity, net.dravevan.data.schema.job.push.QOutputGroupDeviceEntity>createSet("outputGroupDevices", net.dravevan.data.schema.job.push.OutputGroupDeviceEntity.class, net.dravevan.data.schema.job.push.QOutputGroupDeviceEntity.class, PathInits.DIRECT2);

    public final QPushPresetEntity pushPreset;

    public QPushOutputGroupEntity(String variable) {
        this(PushOutputGroupEntity.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QPushOutputGroupEntity(Path<? extends PushOutputGroupEntity> path) {
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QPushOutputGroupEntity(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QPushOutputGroupEntity(PathMetadata metadata, PathInits inits) {
        this(PushOutputGroupEntity.class, metadata, inits);
    }

    public QPushOutputGroupEntity(Class<? extends PushOutputGroupEntity> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        // inits.get supplies the sub-setting for pushPreset, from which QPushPresetEntity decides
        // whether to build its own schedule and pushAdvancedSettings paths; when pushPreset is
        // null here, queries cannot navigate through it on this instance.
        this.pushPreset = inits.isInitialized("pushPreset") ? new QPushPresetEntity(forProperty("pushPreset"), inits.get("pushPreset")) : null;
    }

}

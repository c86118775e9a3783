/*
 * Querydsl path metadata for OutputGroupDeviceEntity, used to build typed queries over its
 * properties. The static outputGroupDeviceEntity instance is the default query root, and the
 * inherited id and createTime come through _super. The association paths device and
 * pushOutputGroup are built only as deep as the PathInits allow. Every constructor funnels into
 * the last one, which makes that decision.
 */
package net.dravevan.data.schema.job.push;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.StringPath;

import net.dravevan.data.schema.QAbstractEntity;
import net.dravevan.data.schema.device.QDeviceEntity;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

/**
 * QOutputGroupDeviceEntity is a Querydsl query type for OutputGroupDeviceEntity
 */
public class QOutputGroupDeviceEntity extends EntityPathBase<OutputGroupDeviceEntity> {

    private static final long serialVersionUID = -303152801L;

    /**
     * DIRECT2 builds association paths down to two levels below the root; a third level stays null
     * unless other inits are passed in.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QOutputGroupDeviceEntity outputGroupDeviceEntity = new QOutputGroupDeviceEntity("outputGroupDeviceEntity");

    /**
     * Delegate for the columns declared on AbstractEntity; id and createTime below are its paths,
     * not new ones.
     */
    public final QAbstractEntity _super = new QAbstractEntity(this);

    public final StringPath address = createString("address");

    public final NumberPath<Long> createTime = _super.createTime;

    public final StringPath description = createString("description");

    public final QDeviceEntity device;

    //inherited
    public final NumberPath<Long> id = _super.id;

    public final BooleanPath managed = createBoolean("managed");

    public final StringPath model = createString("model");

    public final QPushOutputGroupEntity pushOutputGroup;

    public final EnumPath<DeviceType> type = createEnum("type", DeviceType.class);

    public final EnumPath<DeviceVendor> vendor = createEnum("vendor", DeviceVendor.class);

    public final StringPath zoneNumber = createString("zoneNumber");

    public QOutputGroupDeviceEntity(String variable) {
        this(OutputGroupDeviceEntity.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QOutputGroupDeviceEntity(Path<? extends OutputGroupDeviceEntity> path) {
        // Reuses the given path's type and metadata, so a path already bound to a subtype or alias
        // keeps that binding.
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QOutputGroupDeviceEntity(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QOutputGroupDeviceEntity(PathMetadata metadata, PathInits inits) {
        this(OutputGroupDeviceEntity.class, metadata, inits);
    }

    public QOutputGroupDeviceEntity(Class<? extends OutputGroupDeviceEntity> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        // An association that the inits leave out is null here, and dereferencing it throws
        // NullPointerException; to navigate it, pass inits that include it.
        this.device = inits.isInitialized("device") ? new QDeviceEntity(forProperty("device"), inits.get("device")) : null;
        this.pushOutputGroup = inits.isInitialized("pushOutputGroup") ? new QPushOutputGroupEntity(forProperty("pushOutputGroup"), inits.get("pushOutputGroup")) : null;
    }

}

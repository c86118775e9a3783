/*
 * Querydsl path type for PushoverConfigEntity, with typed paths for enabled and
 * pushoverDeliveryKey, while id and createTime come through a QAbstractNotificationConfig built on
 * this path. The static pushoverConfigEntity instance is the default alias, and the three
 * constructors make further aliases from a variable name, a path or metadata.
 */
package net.dravevan.data.schema.notification;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QPushoverConfigEntity is a Querydsl query type for PushoverConfigEntity
 */
public class QPushoverConfigEntity extends EntityPathBase<PushoverConfigEntity> {

    private static final long serialVersionUID = -1193113173L;

    public static final QPushoverConfigEntity pushoverConfigEntity = new QPushoverConfigEntity("pushoverConfigEntity");

    /**
     * Declared ahead of createTime and id, which copy their paths from it during field
     * initialization.
     */
    public final QAbstractNotificationConfig _super = new QAbstractNotificationConfig(this);

    public final NumberPath<Long> createTime = _super.createTime;

    public final BooleanPath enabled = createBoolean("enabled");

    //inherited
    public final NumberPath<Long> id = _super.id;

    /**
     * The string must match the entity field name pushoverDeliveryKey, not the column name
     * pushover_delivery_key.
     */
    public final StringPath pushoverDeliveryKey = createString("pushoverDeliveryKey");

    public QPushoverConfigEntity(String variable) {
        super(PushoverConfigEntity.class, PathMetadataFactory.forVariable(variable));
    }

    public QPushoverConfigEntity(Path<? extends PushoverConfigEntity> path) {
        super(path.getType(), path.getMetadata());
    }

    public QPushoverConfigEntity(PathMetadata metadata) {
        super(PushoverConfigEntity.class, metadata);
    }

}

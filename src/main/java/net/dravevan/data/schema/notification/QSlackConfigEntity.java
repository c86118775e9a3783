/*
 * Querydsl path type for SlackConfigEntity, with typed paths for appToken, channelID and enabled,
 * while id and createTime come through a QAbstractNotificationConfig built on this path. The
 * static slackConfigEntity instance is the default alias, and the constructors make more from a
 * variable name, a path or metadata.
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
 * QSlackConfigEntity is a Querydsl query type for SlackConfigEntity
 */
public class QSlackConfigEntity extends EntityPathBase<SlackConfigEntity> {

    private static final long serialVersionUID = -364576099L;

    public static final QSlackConfigEntity slackConfigEntity = new QSlackConfigEntity("slackConfigEntity");

    /**
     * Has to precede createTime and id, whose initializers read from it.
     */
    public final QAbstractNotificationConfig _super = new QAbstractNotificationConfig(this);

    public final StringPath appToken = createString("appToken");

    /**
     * Keeps the entity's capitalised ID spelling, so it matches SlackConfigEntity.FIELD_CHANNEL_ID
     * and not the column name channel_id.
     */
    public final StringPath channelID = createString("channelID");

    public final NumberPath<Long> createTime = _super.createTime;

    public final BooleanPath enabled = createBoolean("enabled");

    //inherited
    public final NumberPath<Long> id = _super.id;

    public QSlackConfigEntity(String variable) {
        super(SlackConfigEntity.class, PathMetadataFactory.forVariable(variable));
    }

    public QSlackConfigEntity(Path<? extends SlackConfigEntity> path) {
        super(path.getType(), path.getMetadata());
    }

    public QSlackConfigEntity(PathMetadata metadata) {
        super(SlackConfigEntity.class, metadata);
    }

}

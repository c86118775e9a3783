/*
 * Querydsl path type for AbstractNotificationConfig. It exposes createTime and id by borrowing
 * them from a QAbstractEntity built on this same path, so conditions on those properties resolve
 * against this query variable. The static instance uses the variable name
 * abstractNotificationConfig. The constructors build a path from a variable name, from an existing
 * path, or from raw metadata.
 */
package net.dravevan.data.schema.notification;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;

import net.dravevan.data.schema.QAbstractEntity;

/**
 * QAbstractNotificationConfig is a Querydsl query type for AbstractNotificationConfig
 */
public class QAbstractNotificationConfig extends EntityPathBase<AbstractNotificationConfig> {

    private static final long serialVersionUID = -63552601L;

    public static final QAbstractNotificationConfig abstractNotificationConfig = new QAbstractNotificationConfig("abstractNotificationConfig");

    /**
     * Must stay above createTime and id: field initializers run in textual order, and those fields
     * copy their paths from _super.
     */
    public final QAbstractEntity _super = new QAbstractEntity(this);

    public final NumberPath<Long> createTime = _super.createTime;

    //inherited
    public final NumberPath<Long> id = _super.id;

    public QAbstractNotificationConfig(String variable) {
        super(AbstractNotificationConfig.class, PathMetadataFactory.forVariable(variable));
    }

    public QAbstractNotificationConfig(Path<? extends AbstractNotificationConfig> path) {
        // Takes its type from the given path, so a path over a subclass keeps that subclass type.
        super(path.getType(), path.getMetadata());
    }

    public QAbstractNotificationConfig(PathMetadata metadata) {
        super(AbstractNotificationConfig.class, metadata);
    }

}

/*
 * Querydsl query type for PushRetention whose paths, createTime, enabled, id, policy,
 * retentionValue and version, all come from the QAbstractRetention view in _super. With no entity
 * reference to set up, it keeps no PathInits, and each constructor passes the type and metadata
 * straight to EntityPathBase.
 */
package net.dravevan.data.schema.job.push;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.NumberPath;

/**
 * QPushRetention is a Querydsl query type for PushRetention
 */
public class QPushRetention extends EntityPathBase<PushRetention> {

    private static final long serialVersionUID = 1446595980L;

    public static final QPushRetention pushRetention = new QPushRetention("pushRetention");

    /**
     * _super is created from this, so its paths share this instance's metadata and the copied
     * fields resolve against the same variable.
     */
    public final net.dravevan.data.schema.QAbstractRetention _super = new net.dravevan.data.schema.QAbstractRetention(this);

    //inherited
    public final NumberPath<Long> createTime = _super.createTime;

    //inherited
    public final BooleanPath enabled = _super.enabled;

    //inherited
    public final NumberPath<Long> id = _super.id;

    //inherited
    public final EnumPath<net.dravevan.data.schema.RetentionPolicy> policy = _super.policy;

    //inherited
    public final NumberPath<Integer> retentionValue = _super.retentionValue;

    //inherited
    public final NumberPath<Integer> version = _super.version;

    public QPushRetention(String variable) {
        super(PushRetention.class, PathMetadataFactory.forVariable(variable));
    }

    public QPushRetention(Path<? extends PushRetention> path) {
        super(path.getType(), path.getMetadata());
    }

    public QPushRetention(PathMetadata metadata) {
        super(PushRetention.class, metadata);
    }

}

/*
 * Querydsl query type for AbstractRetention, with a typed path for each field, including the id
 * and create time inherited through QAbstractEntity. It has no entity links, so its constructors
 * skip PathInits and call the base constructor directly.
 */
package net.dravevan.data.schema;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.NumberPath;

public class QAbstractRetention extends EntityPathBase<AbstractRetention> {

    private static final long serialVersionUID = 1642661777L;

    /**
     * Shared default instance whose variable name is abstractRetention.
     */
    public static final QAbstractRetention abstractRetention = new QAbstractRetention("abstractRetention");

    public final QAbstractEntity _super = new QAbstractEntity(this);

    //inherited
    public final NumberPath<Long> createTime = _super.createTime;

    public final BooleanPath enabled = createBoolean("enabled");

    //inherited
    public final NumberPath<Long> id = _super.id;

    public final EnumPath<RetentionPolicy> policy = createEnum("policy", RetentionPolicy.class);

    public final NumberPath<Integer> retentionValue = createNumber("retentionValue", Integer.class);

    /**
     * Paths follow the Java field names, so version addresses the opt_lock column and
     * retentionValue the retention_value column.
     */
    public final NumberPath<Integer> version = createNumber("version", Integer.class);

    public QAbstractRetention(String variable) {
        super(AbstractRetention.class, PathMetadataFactory.forVariable(variable));
    }

    public QAbstractRetention(Path<? extends AbstractRetention> path) {
        super(path.getType(), path.getMetadata());
    }

    public QAbstractRetention(PathMetadata metadata) {
        super(AbstractRetention.class, metadata);
    }

}

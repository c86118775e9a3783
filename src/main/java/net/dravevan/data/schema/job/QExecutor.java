/*
 * Querydsl paths for the embeddable Executor; it extends BeanPath rather than EntityPathBase
 * because Executor is embedded in entities and is not an entity of its own.
 */
package net.dravevan.data.schema.job;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BeanPath;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QExecutor is a Querydsl query type for Executor
 */
public class QExecutor extends BeanPath<Executor> {

    private static final long serialVersionUID = 303750223L;

    public static final QExecutor executor1 = new QExecutor("executor1");

    public final StringPath executor = createString("executor");

    /**
     * Uses the property name ipAddress; the JPA provider resolves it to the ip_address column from
     * the mapping.
     */
    public final StringPath ipAddress = createString("ipAddress");

    public QExecutor(String variable) {
        super(Executor.class, PathMetadataFactory.forVariable(variable));
    }

    public QExecutor(Path<? extends Executor> path) {
        super(path.getType(), path.getMetadata());
    }

    public QExecutor(PathMetadata metadata) {
        super(Executor.class, metadata);
    }

}

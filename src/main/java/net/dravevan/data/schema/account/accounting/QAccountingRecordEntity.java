/*
 * A QueryDSL path model for accounting records. Each persisted property gets a typed path, created
 * by name through the EntityPathBase factory helpers. id and createTime are taken from a
 * QAbstractEntity bound to this path. The entity has no associations, so no PathInits are needed
 * and the constructors pass only the type and metadata. The static accountingRecordEntity instance
 * is the default query root.
 */
package net.dravevan.data.schema.account.accounting;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

import net.dravevan.data.schema.QAbstractEntity;

import software.pritanor.dravevan.common.aaa.spi.data.AuthenticationType;

/**
 * QueryDsl querying class for {@link AccountingRecordEntity}
 */
public class QAccountingRecordEntity extends EntityPathBase<AccountingRecordEntity> {

    private static final long serialVersionUID = -1405110666L;

    public static final QAccountingRecordEntity accountingRecordEntity = new QAccountingRecordEntity("accountingRecordEntity");

    public final QAbstractEntity _super = new QAbstractEntity(this);

    /**
     * The names passed to createEnum, createNumber and createString must match the entity's field
     * names; renaming a field in AccountingRecordEntity requires the same rename here.
     */
    public final EnumPath<AuthenticationType> authenticatedBy = createEnum("authenticatedBy", AuthenticationType.class);

    //inherited
    public final NumberPath<Long> createTime = _super.createTime;

    //inherited
    public final NumberPath<Long> id = _super.id;

    public final NumberPath<Long> sessionDuration = createNumber("sessionDuration", Long.class);

    public final NumberPath<Long> sessionEnd = createNumber("sessionEnd", Long.class);

    public final StringPath sessionId = createString("sessionId");

    public final NumberPath<Long> sessionStart = createNumber("sessionStart", Long.class);

    public final StringPath username = createString("username");

    public QAccountingRecordEntity(String variable) {
        super(AccountingRecordEntity.class, PathMetadataFactory.forVariable(variable));
    }

    public QAccountingRecordEntity(Path<? extends AccountingRecordEntity> path) {
        // Using path.getType() keeps a subtype, so a path over a subclass still resolves against
        // that subclass.
        super(path.getType(), path.getMetadata());
    }

    public QAccountingRecordEntity(PathMetadata metadata) {
        super(AccountingRecordEntity.class, metadata);
    }

}

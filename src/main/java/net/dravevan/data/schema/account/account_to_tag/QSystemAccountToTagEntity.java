/*
 * A typed QueryDSL path model of the account-to-tag link entity, used to build type-checked
 * queries over its id, createTime, account and tag properties. The static instance is the default
 * query root. Every constructor ends in the three-argument one, which hands the metadata and init
 * rules to EntityPathBase. The inherited id and createTime paths come from a QAbstractEntity bound
 * to this path. The account and tag paths are built only when the init rules mark them
 * initialized, and are otherwise left null.
 */
package net.dravevan.data.schema.account.account_to_tag;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;

import net.dravevan.data.schema.QAbstractEntity;
import net.dravevan.data.schema.account.QSystemAccountEntity;
import net.dravevan.data.schema.tag.QTagEntity;

/**
 * QueryDsl querying class for {@link SystemAccountToTagEntity}
 */
public class QSystemAccountToTagEntity extends EntityPathBase<SystemAccountToTagEntity> {

    private static final long serialVersionUID = -2095896002L;

    /**
     * Two wildcard levels, so the account and tag paths are created along with their own direct
     * reference paths.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QSystemAccountToTagEntity systemAccountToTagEntity = new QSystemAccountToTagEntity("systemAccountToTagEntity");

    public final QAbstractEntity _super = new QAbstractEntity(this);

    public final QSystemAccountEntity account;

    //inherited
    public final NumberPath<Long> createTime = _super.createTime;

    //inherited
    public final NumberPath<Long> id = _super.id;

    public final QTagEntity tag;

    public QSystemAccountToTagEntity(String variable) {
        this(SystemAccountToTagEntity.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QSystemAccountToTagEntity(Path<? extends SystemAccountToTagEntity> path) {
        // PathInits.getFor narrows INITS to this path's position, so a path nested under another
        // root keeps the depth rules that apply there.
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QSystemAccountToTagEntity(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QSystemAccountToTagEntity(PathMetadata metadata, PathInits inits) {
        this(SystemAccountToTagEntity.class, metadata, inits);
    }

    public QSystemAccountToTagEntity(Class<? extends SystemAccountToTagEntity> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        // The property names given to forProperty must match the entity field names, because they
        // become the property references in the query.
        this.account = inits.isInitialized("account") ? new QSystemAccountEntity(forProperty("account"), inits.get("account")) : null;
        this.tag = inits.isInitialized("tag") ? new QTagEntity(forProperty("tag"), inits.get("tag")) : null;
    }

}

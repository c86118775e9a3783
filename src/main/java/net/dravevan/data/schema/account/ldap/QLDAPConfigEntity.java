/*
 * A QueryDSL path model for LDAP configuration. Each persisted property is a typed path created by
 * name through the EntityPathBase helpers, and id and createTime come from a QAbstractEntity bound
 * to this path. There are no association fields, so no PathInits are used and every constructor
 * passes only the type and metadata. The static lDAPConfigEntity instance is the default query
 * root; the constructors that take metadata or a path let the same model sit under another root or
 * alias.
 */
package net.dravevan.data.schema.account.ldap;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

import net.dravevan.data.schema.QAbstractEntity;

import software.pritanor.dravevan.common.aaa.spi.data.LDAPSecurity;

/**
 * QueryDsl querying class for {@link LDAPConfigEntity}
 */
public class QLDAPConfigEntity extends EntityPathBase<LDAPConfigEntity> {

    private static final long serialVersionUID = 276703367L;

    /**
     * The variable name becomes the alias of this root when it is used in a query.
     */
    public static final QLDAPConfigEntity lDAPConfigEntity = new QLDAPConfigEntity("lDAPConfigEntity");

    public final QAbstractEntity _super = new QAbstractEntity(this);

    /**
     * Each name passed to a create helper must match the corresponding field name in
     * LDAPConfigEntity.
     */
    public final StringPath accessPassword = createString("accessPassword");

    public final StringPath accessUser = createString("accessUser");

    public final StringPath baseDn = createString("baseDn");

    //inherited
    public final NumberPath<Long> createTime = _super.createTime;

    /**
     * Boolean properties get BooleanPath, which supports predicates such as isTrue() directly.
     */
    public final BooleanPath enabled = createBoolean("enabled");

    public final StringPath filter = createString("filter");

    //inherited
    public final NumberPath<Long> id = _super.id;

    /**
     * The Integer type argument must match the entity's port field type for comparisons to
     * type-check.
     */
    public final NumberPath<Integer> port = createNumber("port", Integer.class);

    /**
     * An EnumPath compares against LDAPSecurity constants, matching the entity's field type.
     */
    public final EnumPath<LDAPSecurity> security = createEnum("security", LDAPSecurity.class);

    public final StringPath serverAddress = createString("serverAddress");

    public final BooleanPath skipCertCheck = createBoolean("skipCertCheck");

    public final StringPath userIdentifier = createString("userIdentifier");

    public QLDAPConfigEntity(String variable) {
        super(LDAPConfigEntity.class, PathMetadataFactory.forVariable(variable));
    }

    public QLDAPConfigEntity(Path<? extends LDAPConfigEntity> path) {
        // Using path.getType() keeps a subtype of the entity when the path is built from an
        // existing one.
        super(path.getType(), path.getMetadata());
    }

    public QLDAPConfigEntity(PathMetadata metadata) {
        super(LDAPConfigEntity.class, metadata);
    }

}

/*
 * Querydsl path type for EmailConfigEntity, with typed paths for its SMTP, address, auth, TLS and
 * enabled properties. createTime and id come from a QAbstractNotificationConfig built on this
 * path, which in turn takes them from QAbstractEntity. Queries start from the static
 * emailConfigEntity instance, or from a new instance with its own variable name when one query
 * needs two aliases.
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
 * QEmailConfigEntity is a Querydsl query type for EmailConfigEntity
 */
public class QEmailConfigEntity extends EntityPathBase<EmailConfigEntity> {

    private static final long serialVersionUID = -1673364311L;

    public static final QEmailConfigEntity emailConfigEntity = new QEmailConfigEntity("emailConfigEntity");

    /**
     * Declared before createTime and id, which read their paths from it while fields are being
     * initialized.
     */
    public final QAbstractNotificationConfig _super = new QAbstractNotificationConfig(this);

    /**
     * Each string passed to createBoolean, createString or createNumber must match the entity's
     * property name, because Querydsl writes that name into the query.
     */
    public final BooleanPath authEnabled = createBoolean("authEnabled");

    public final NumberPath<Long> createTime = _super.createTime;

    public final BooleanPath enabled = createBoolean("enabled");

    //inherited
    public final NumberPath<Long> id = _super.id;

    public final StringPath mailFrom = createString("mailFrom");

    public final StringPath mailTo = createString("mailTo");

    public final StringPath smtpPassword = createString("smtpPassword");

    /**
     * Typed as Integer, which allows numeric conditions such as smtpPort.eq(587) or between.
     */
    public final NumberPath<Integer> smtpPort = createNumber("smtpPort", Integer.class);

    public final StringPath smtpServer = createString("smtpServer");

    public final StringPath smtpUsername = createString("smtpUsername");

    public final BooleanPath useTls = createBoolean("useTls");

    public QEmailConfigEntity(String variable) {
        super(EmailConfigEntity.class, PathMetadataFactory.forVariable(variable));
    }

    public QEmailConfigEntity(Path<? extends EmailConfigEntity> path) {
        super(path.getType(), path.getMetadata());
    }

    public QEmailConfigEntity(PathMetadata metadata) {
        super(EmailConfigEntity.class, metadata);
    }

}

/*
 * Querydsl query type for CommentEntity. Text and the inherited id and createTime paths always
 * exist, but each reference path is built in the three-argument constructor only when the
 * PathInits passed in marks it initialized, and is null otherwise. The static commentEntity root
 * uses INITS, so its references are ready to use. The other constructors all funnel into the
 * three-argument one.
 */
package net.dravevan.data.schema.comment;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QCommentEntity is a Querydsl query type for CommentEntity
 *
 */
public class QCommentEntity extends EntityPathBase<CommentEntity> {

    private static final long serialVersionUID = -1168580152L;

    /**
     * DIRECT2 initializes the root's direct references and their own direct references, so a path
     * from commentEntity through device to one of the device's references works without extra
     * setup; anything deeper needs its own inits.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QCommentEntity commentEntity = new QCommentEntity("commentEntity");

    /**
     * Declared ahead of createTime and id because their initializers read from _super in
     * declaration order.
     */
    public final net.dravevan.data.schema.QAbstractEntity _super = new net.dravevan.data.schema.QAbstractEntity(this);

    public final net.dravevan.data.schema.account.QSystemAccountEntity account;

    public final net.dravevan.data.schema.account.account_to_tag.QSystemAccountToTagEntity accountToTag;

    //inherited
    public final NumberPath<Long> createTime = _super.createTime;

    public final net.dravevan.data.schema.backup.QBackupEntity backup;

    public final net.dravevan.data.schema.connector.QConnectorConfigGroupEntity connectorConfigGroup;

    public final net.dravevan.data.schema.device.QDeviceEntity device;

    public final net.dravevan.data.schema.credentials.QDeviceCredentialEntity deviceCredential;

    public final net.dravevan.data.schema.credentials.QCliModeChangePasswordEntity enablePassword;

    //inherited
    public final NumberPath<Long> id = _super.id;

    public final net.dravevan.data.schema.account.QSystemAccountEntity owner;

    public final net.dravevan.data.schema.schedule.QScheduleEntity schedule;

    public final net.dravevan.data.schema.tag.QTagEntity tag;

    /**
     * Created unconditionally, since a plain string column needs no PathInits.
     */
    public final StringPath text = createString("text");

    public final net.dravevan.data.schema.system.QApiTokenEntity token;

    public final net.dravevan.data.schema.zone.QZoneEntity zone;

    public QCommentEntity(String variable) {
        this(CommentEntity.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    /**
     * Takes the type and metadata of an existing path and derives its inits via PathInits.getFor,
     * with INITS as the setting for a root path.
     */
    public QCommentEntity(Path<? extends CommentEntity> path) {
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QCommentEntity(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QCommentEntity(PathMetadata metadata, PathInits inits) {
        this(CommentEntity.class, metadata, inits);
    }

    public QCommentEntity(Class<? extends CommentEntity> type, PathMetadata metadata, PathInits inits) {
        // The superclass must be set up first, since forProperty builds each child path from this
        // path's metadata. Each reference then gets a child path only if inits.isInitialized names
        // it, receiving inits.get for its own children; otherwise it stays null and dereferencing
        // it throws a NullPointerException.
        super(type, metadata, inits);
        this.account = inits.isInitialized("account") ? new net.dravevan.data.schema.account.QSystemAccountEntity(forProperty("account"), inits.get("account")) : null;
        this.accountToTag = inits.isInitialized("accountToTag") ? new net.dravevan.data.schema.account.account_to_tag.QSystemAccountToTagEntity(forProperty("accountToTag"), inits.get("accountToTag")) : null;
        this.backup = inits.isInitialized("backup") ? new net.dravevan.data.schema.backup.QBackupEntity(forProperty("backup"), inits.get("backup")) : null;
        this.connectorConfigGroup = inits.isInitialized("connectorConfigGroup") ? new net.dravevan.data.schema.connector.QConnectorConfigGroupEntity(forProperty("connectorConfigGroup"), inits.get("connectorConfigGroup")) : null;
        this.device = inits.isInitialized("device") ? new net.dravevan.data.schema.device.QDeviceEntity(forProperty("device"), inits.get("device")) : null;
        // deviceCredential, enablePassword and token are built with the path alone, so no inits
        // are passed down to their references.
        this.deviceCredential = inits.isInitialized("deviceCredential") ? new net.dravevan.data.schema.credentials.QDeviceCredentialEntity(forProperty("deviceCredential")) : null;
        this.enablePassword = inits.isInitialized("enablePassword") ? new net.dravevan.data.schema.credentials.QCliModeChangePasswordEntity(forProperty("enablePassword")) : null;
        this.owner = inits.isInitialized("owner") ? new net.dravevan.data.schema.account.QSystemAccountEntity(forProperty("owner"), inits.get("owner")) : null;
        this.schedule = inits.isInitialized("schedule") ? new net.dravevan.data.schema.schedule.QScheduleEntity(forProperty("schedule"), inits.get("schedule")) : null;
        this.tag = inits.isInitialized("tag") ? new net.dravevan.data.schema.tag.QTagEntity(forProperty("tag"), inits.get("tag")) : null;
        this.token = inits.isInitialized("token") ? new net.dravevan.data.schema.system.QApiTokenEntity(forProperty("token")) : null;
        this.zone = inits.isInitialized("zone") ? new net.dravevan.data.schema.zone.QZoneEntity(forProperty("zone"), inits.get("zone")) : null;
    }

}

/*
 * Querydsl query type for SystemAccountEntity that exposes a typed path for each persistent field,
 * so queries can filter, sort and join on accounts. Scalar fields map to string, number, boolean
 * and enum paths, the two collections map to set paths, and the group link maps to a nested
 * QGroupEntity. Every constructor chains to the three-argument one, which builds the group path
 * only when the effective PathInits asks for it. The static instance covers the common case of a
 * single account variable.
 */
package net.dravevan.data.schema.account;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;
import com.querydsl.core.types.dsl.SetPath;
import com.querydsl.core.types.dsl.StringPath;

import net.dravevan.data.schema.QAbstractEntity;
import net.dravevan.data.schema.account.account_to_tag.QSystemAccountToTagEntity;
import net.dravevan.data.schema.account.account_to_tag.SystemAccountToTagEntity;
import net.dravevan.data.schema.system.QGroupEntity;
import net.dravevan.data.schema.system.QWidgetMetadataEntity;
import net.dravevan.data.schema.system.WidgetMetadataEntity;

import software.pritanor.dravevan.common.aaa.spi.data.AuthenticationType;
import software.pritanor.dravevan.common.aaa.spi.data.Role;

public class QSystemAccountEntity extends EntityPathBase<SystemAccountEntity> {

    private static final long serialVersionUID = 319521141L;

    /**
     * Default init depth used when a caller passes only a variable or a path; the last constructor
     * consults it to decide on group.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QSystemAccountEntity systemAccountEntity = new QSystemAccountEntity("systemAccountEntity");

    public final QAbstractEntity _super = new QAbstractEntity(this);

    public final EnumPath<AuthenticationType> authType = createEnum("authType", AuthenticationType.class);

    //inherited
    public final NumberPath<Long> createTime = _super.createTime;

    public final QGroupEntity group;

    //inherited
    public final NumberPath<Long> id = _super.id;

    /**
     * Maps to the formula field, so filtering on it uses the device-count subquery rather than a
     * stored column.
     */
    public final NumberPath<Integer> ownDevices = createNumber("ownDevices", Integer.class);

    public final StringPath password = createString("password");

    /**
     * A StringPath because the entity keeps the password length as a String.
     */
    public final StringPath passwordLength = createString("passwordLength");

    public final BooleanPath passwordMigrated = createBoolean("passwordMigrated");

    public final EnumPath<Role> role = createEnum("role", Role.class);

    /**
     * Set paths support collection operations such as any() and contains() over the account's tag
     * links, and their elements are built with two levels of init.
     */
    public final SetPath<SystemAccountToTagEntity, QSystemAccountToTagEntity> tags = this.<SystemAccountToTagEntity, QSystemAccountToTagEntity>createSet("tags", SystemAccountToTagEntity.class, QSystemAccountToTagEntity.class, PathInits.DIRECT2);

    public final StringPath theme = createString("theme");

    public final StringPath username = createString("username");

    /**
     * The wildcard element type is passed as the raw WidgetMetadataEntity class, since a class
     * literal cannot carry a type argument.
     */
    public final SetPath<WidgetMetadataEntity<?>, QWidgetMetadataEntity> widgetMetadata = this.<WidgetMetadataEntity<?>, QWidgetMetadataEntity>createSet("widgetMetadata", WidgetMetadataEntity.class, QWidgetMetadataEntity.class, PathInits.DIRECT2);

    public QSystemAccountEntity(String variable) {
        this(SystemAccountEntity.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QSystemAccountEntity(Path<? extends SystemAccountEntity> path) {
        // Combines the path's metadata with INITS to choose which nested paths to build.
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QSystemAccountEntity(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QSystemAccountEntity(PathMetadata metadata, PathInits inits) {
        this(SystemAccountEntity.class, metadata, inits);
    }

    public QSystemAccountEntity(Class<? extends SystemAccountEntity> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        // group stays null when inits excludes it, and any query that reaches through group on
        // such an instance then fails with NullPointerException.
        this.group = inits.isInitialized("group") ? new QGroupEntity(forProperty("group")) : null;
    }

}

/*
 * Gives Querydsl paths for SystemSettings: a nested QGroupEntity for its group, two enum paths
 * typed DescriptionUpdatePolicy and BackupStrippingPolicy, and boolean paths for its flags. Every
 * constructor funnels into the last one with a PathInits value, and that value decides whether
 * group is built. id and createTime are shared with QAbstractEntity.
 */
package net.dravevan.data.schema.system;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.EnumPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.PathInits;

import net.dravevan.data.schema.QAbstractEntity;
import net.dravevan.data.schema.backup.BackupStrippingPolicy;
import net.dravevan.data.schema.job.sync.DescriptionUpdatePolicy;

/**
 * QSystemSettings is a Querydsl query type for SystemSettings
 */
public class QSystemSettings extends EntityPathBase<SystemSettings> {

    private static final long serialVersionUID = -1233370810L;

    /**
     * DIRECT2 makes the root instance build group down to two levels, so an expression such as
     * systemSettings.group.id works on it.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    /**
     * Shared root instance whose alias is systemSettings.
     */
    public static final QSystemSettings systemSettings = new QSystemSettings("systemSettings");

    public final QAbstractEntity _super = new QAbstractEntity(this);

    public final BooleanPath backupAllOnStart = createBoolean("backupAllOnStart");

    public final BooleanPath backupWhenAdded = createBoolean("backupWhenAdded");

    //inherited
    public final NumberPath<Long> createTime = _super.createTime;

    /**
     * eq and in on this path accept only DescriptionUpdatePolicy constants, so comparing it with
     * another type fails at compile time.
     */
    public final EnumPath<DescriptionUpdatePolicy> descriptionUpdatePolicy = createEnum("descriptionUpdatePolicy", DescriptionUpdatePolicy.class);

    public final BooleanPath deviceCredentialsHighSecurityMode = createBoolean("deviceCredentialsHighSecurityMode");

    public final BooleanPath discoverOnAddressChange = createBoolean("discoverOnAddressChange");

    public final BooleanPath discoverUnDiscoveredOnStart = createBoolean("discoverUnDiscoveredOnStart");

    public final BooleanPath discoverUnDiscoveredWhenConnectorChange = createBoolean("discoverUnDiscoveredWhenConnectorChange");

    public final BooleanPath discoverUnDiscoveredWhenCredentialsAdded = createBoolean("discoverUnDiscoveredWhenCredentialsAdded");

    public final BooleanPath discoverWhenAdded = createBoolean("discoverWhenAdded");

    public final QGroupEntity group;

    //inherited
    public final NumberPath<Long> id = _super.id;

    public final BooleanPath preferIpv6 = createBoolean("preferIpv6");

    public final BooleanPath reDiscoverAffectedWhenConnectorChange = createBoolean("reDiscoverAffectedWhenConnectorChange");

    public final BooleanPath reDiscoverAffectedWhenCredentialsRemoved = createBoolean("reDiscoverAffectedWhenCredentialsRemoved");

    /**
     * The path text must equal the entity field name, because Querydsl resolves it as a JPA
     * property.
     */
    public final EnumPath<BackupStrippingPolicy> stripSensitiveDataPolicy = createEnum("stripSensitiveDataPolicy", BackupStrippingPolicy.class);

    public QSystemSettings(String variable) {
        this(SystemSettings.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    /**
     * The inits come from PathInits.getFor, so a path wrapped deep inside another one may get
     * fewer nested levels than the root instance.
     */
    public QSystemSettings(Path<? extends SystemSettings> path) {
        this(path.getType(), path.getMetadata(), PathInits.getFor(path.getMetadata(), INITS));
    }

    public QSystemSettings(PathMetadata metadata) {
        this(metadata, PathInits.getFor(metadata, INITS));
    }

    public QSystemSettings(PathMetadata metadata, PathInits inits) {
        this(SystemSettings.class, metadata, inits);
    }

    public QSystemSettings(Class<? extends SystemSettings> type, PathMetadata metadata, PathInits inits) {
        super(type, metadata, inits);
        // group stays null when the inits exclude it, so nested copies reached deep inside another
        // path may lack it and throw on use.
        this.group = inits.isInitialized("group") ? new QGroupEntity(forProperty("group")) : null;
    }

}

/*
 * Querydsl path type for NotificationConfigEntity. It gives typed paths for the event flags that
 * say which notifications are sent, the device-list and FQDN display flags, the diff flag and the
 * Integer diffContextSize, so queries can filter on them with type checks. Unlike the per-channel
 * path types, it takes id and createTime straight from QAbstractEntity rather than through
 * QAbstractNotificationConfig. The static notificationConfigEntity instance is the default alias,
 * and the constructors make others from a variable name, a path or metadata.
 */
package net.dravevan.data.schema.notification;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;

import net.dravevan.data.schema.QAbstractEntity;

/**
 * QNotificationConfigEntity is a Querydsl query type for NotificationConfigEntity
 */
public class QNotificationConfigEntity extends EntityPathBase<NotificationConfigEntity> {

    private static final long serialVersionUID = -1507818456L;

    public static final QNotificationConfigEntity notificationConfigEntity = new QNotificationConfigEntity("notificationConfigEntity");

    /**
     * Must come before createTime and id, since those initializers copy paths from it in
     * declaration order.
     */
    public final QAbstractEntity _super = new QAbstractEntity(this);

    public final NumberPath<Long> createTime = _super.createTime;

    /**
     * NumberPath gives numeric comparisons such as diffContextSize.goe(3), which the BooleanPath
     * flags lack.
     */
    public final NumberPath<Integer> diffContextSize = createNumber("diffContextSize", Integer.class);

    public final BooleanPath failedDevicesList = createBoolean("failedDevicesList");

    public final BooleanPath filteredDevicesList = createBoolean("filteredDevicesList");

    public final BooleanPath fqdnInNotificationText = createBoolean("fqdnInNotificationText");

    public final BooleanPath fqdnInNotificationTitle = createBoolean("fqdnInNotificationTitle");

    //inherited
    public final NumberPath<Long> id = _super.id;

    /**
     * A BooleanPath can serve directly as a predicate, for example
     * where(notifyOnChangedBackups.isTrue()).
     */
    public final BooleanPath notifyOnChangedBackups = createBoolean("notifyOnChangedBackups");

    public final BooleanPath notifyOnFailedBackups = createBoolean("notifyOnFailedBackups");

    public final BooleanPath notifyOnFailedDiscoveries = createBoolean("notifyOnFailedDiscoveries");

    public final BooleanPath notifyOnFailedImport = createBoolean("notifyOnFailedImport");

    public final BooleanPath notifyOnFailedUserLogin = createBoolean("notifyOnFailedUserLogin");

    public final BooleanPath notifyOnPushHistoryJobCreated = createBoolean("notifyOnPushHistoryJobCreated");

    public final BooleanPath notifyOnScanHistoryJobCreated = createBoolean("notifyOnScanHistoryJobCreated");

    public final BooleanPath notifyOnSuccessfulBackups = createBoolean("notifyOnSuccessfulBackups");

    public final BooleanPath notifyOnSuccessfulDiscoveries = createBoolean("notifyOnSuccessfulDiscoveries");

    public final BooleanPath notifyOnSuccessfulImport = createBoolean("notifyOnSuccessfulImport");

    public final BooleanPath notifyOnSuccessfulUserLogin = createBoolean("notifyOnSuccessfulUserLogin");

    public final BooleanPath notifyOnUserLogout = createBoolean("notifyOnUserLogout");

    public final BooleanPath notifyOnZoneInvalid = createBoolean("notifyOnZoneInvalid");

    public final BooleanPath notifyOnZoneOffline = createBoolean("notifyOnZoneOffline");

    public final BooleanPath notifyOnZoneOnline = createBoolean("notifyOnZoneOnline");

    /**
     * The name string has to match the entity property exactly; renaming the entity field needs
     * the same rename here, or the query names a property that does not exist.
     */
    public final BooleanPath notifyWithConfigurationDiff = createBoolean("notifyWithConfigurationDiff");

    public QNotificationConfigEntity(String variable) {
        super(NotificationConfigEntity.class, PathMetadataFactory.forVariable(variable));
    }

    public QNotificationConfigEntity(Path<? extends NotificationConfigEntity> path) {
        super(path.getType(), path.getMetadata());
    }

    public QNotificationConfigEntity(PathMetadata metadata) {
        super(NotificationConfigEntity.class, metadata);
    }

}

/*
 * Runs the shared default setup and then adds a default zone, with the whole sequence inside a
 * single Spring transaction.
 */
package net.dravevan.data.database;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import lombok.NonNull;

import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.connector.ConnectorConfigEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.zone.ProxyType;
import net.dravevan.data.schema.zone.ZoneEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.transaction.annotation.Transactional;

public class OfflineLicensingEntitiesInitializer extends EntitiesInitializer {

    private static final Logger log = LoggerFactory.getLogger(OfflineLicensingEntitiesInitializer.class);
    /**
     * Kept here because the base class's field is private. It is the same provider instance that
     * is passed to super.
     */
    private final RepositoryProvider repoProvider;

    public OfflineLicensingEntitiesInitializer(@NonNull final RepositoryProvider repoProvider,
                                               @NonNull final PasswordEncoder passwordEncoder) {
        super(repoProvider, passwordEncoder);
        this.repoProvider = repoProvider;
    }

    /**
     * DatabaseException is named in rollbackFor so that a failure inside defaultConfig also rolls
     * back the group, account and other rows already saved in this call.
     */
    @Transactional(rollbackFor = DatabaseException.class)
    @Override
    public GroupEntity initialize(@NonNull SystemAccountEntity account,
                                         @NonNull Set<DeviceCredentialEntity> credentials,
                                         @NonNull Set<ScheduleEntity> schedules,
                                         @NonNull List<ConnectorConfigEntity> connectorConfigsForEntityInit,
                                         @NonNull String licenseKey) throws DatabaseException {


        GroupEntity group = defaultConfig(account, credentials, schedules, connectorConfigsForEntityInit, licenseKey);

        // Runs after all the shared defaults. An exception here is not wrapped in
        // DatabaseException and propagates as thrown.
        createDefaultZone();

        return group;

    }

    private void createDefaultZone() {
        ZoneEntity zone = new ZoneEntity();
        zone.setDefault(true);
        zone.setName("Default");
        zone.setNumber("0");
        zone.setProxyType(ProxyType.EMBEDDED);
        // The random suffix gives each setup a different id, in the form "Z-" followed by the
        // standard 36-character UUID text.
        zone.setUuid("Z-" + UUID.randomUUID().toString());

        log.trace("Saving '{}'", zone);
        repoProvider.lookup(ZoneRepository.class).save(zone);
        log.debug("Saved '{}'", zone);
    }

}

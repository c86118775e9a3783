/*
 * Seeds the database with its default entities: it hands the repository provider and password
 * encoder to the base initializer, then has initialize delegate to the inherited defaultConfig and
 * return the group that it produces.
 */
package net.dravevan.data.database;

import java.util.List;
import java.util.Set;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.connector.ConnectorConfigEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.system.GroupEntity;

import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
public class DefaultEntitiesInitializer extends EntitiesInitializer {

    public DefaultEntitiesInitializer(@NonNull RepositoryProvider repoProvider, @NonNull PasswordEncoder passwordEncoder) {
        super(repoProvider, passwordEncoder);
    }

    @Override
    @Transactional(rollbackFor = DatabaseException.class)
    public GroupEntity initialize(@NonNull SystemAccountEntity account,
                                  @NonNull Set<DeviceCredentialEntity> credentials,
                                  @NonNull Set<ScheduleEntity> schedules,
                                  @NonNull List<ConnectorConfigEntity> connectorConfigsForEntityInit,
                                  @NonNull String licenseKey) throws DatabaseException {
        return defaultConfig(account, credentials, schedules, connectorConfigsForEntityInit, licenseKey);
    }
}

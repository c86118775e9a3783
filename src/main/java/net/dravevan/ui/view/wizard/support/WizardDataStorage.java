package net.dravevan.ui.view.wizard.support;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.dravevan.data.database.config.AbstractDatabaseConfig;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.connector.ConnectorConfigEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;

import software.pritanor.core_api.shared.ConnectorType;

/**
 * Holds what the setup wizard has collected so far. Getters for the account, credentials,
 * schedules and connectors return new collections whose elements pass through copy(); the database
 * config and license key are returned as stored.
 */
public class WizardDataStorage {

    boolean eulaConfirmed;
    SystemAccountEntity systemAccount;
    AbstractDatabaseConfig databaseConfig;
    Set<DeviceCredentialEntity> deviceCredentials;
    Set<ScheduleEntity> schedules;
    List<ConnectorConfigEntity> connectorConfigs;
    String licenseKey;

    /**
     * Checks run in wizard step order and the first missing step wins. If the EULA is unconfirmed
     * and no account is set, "wizard/eula" comes back. Credentials and schedules must be
     * non-empty, but an empty connector list counts as done. Returns null when every step is
     * filled.
     */
    public String getFirstInvalidViewName() {
        if (!eulaConfirmed) {
            return "wizard/eula";
        }

        if (systemAccount == null) {
            return "wizard/account";
        }

        if (databaseConfig == null) {
            return "wizard/database";
        }

        if (deviceCredentials == null || deviceCredentials.isEmpty()) {
            return "wizard/network_credentials";
        }

        if (schedules == null || schedules.isEmpty()) {
            return "wizard/backup_schedule";
        }

        if (connectorConfigs == null) {
            return "wizard/backup_connector";
        }

        // no missing fields
        return null;
    }

    public boolean isFullFilled() {
        return (getFirstInvalidViewName() == null);
    }

    /* ############################## */
    /* #          Getters           # */
    /* ############################## */

    public boolean isEulaConfirmed() {
        return eulaConfirmed;
    }

    public SystemAccountEntity getSystemAccount() {
        if (systemAccount == null) {
            return null;
        }

        return systemAccount.copy();
    }

    public AbstractDatabaseConfig getDatabaseConfig() {
        return databaseConfig;
    }

    /**
     * An unset field yields an empty set here, while getSchedules and getConnectorConfigs return
     * null in the same case.
     */
    public Set<DeviceCredentialEntity> getDeviceCredentials() {
        if (deviceCredentials == null) {
            return Collections.emptySet();
        }

        // The returned set is new, so adding to or removing from it leaves the stored set
        // unchanged.
        Set<DeviceCredentialEntity> credentials = new HashSet<>(deviceCredentials.size());
        deviceCredentials.forEach(deviceCredential -> credentials.add(deviceCredential.copy()));

        return credentials;
    }

    /**
     * Add a new device credential to the credential storage in the data storage.
     *
     * @param deviceCredential to add
     */
    public void addDeviceCredentialToDataStorage(DeviceCredentialEntity deviceCredential) {
        // Created on first add, so credentials can be added before any set is assigned.
        if (deviceCredentials == null) {
            deviceCredentials = new HashSet<>();
        }

        deviceCredentials.add(deviceCredential);
    }

    /**
     * Remove a given set of device credentials from the credentials storage in the data storage.
     * Note that this can only be done if credentials already exist in the storage.
     *
     * @param deviceCredentialsToRemove set of device credentials to remove from the storage
     */
    public void removeDeviceCredentialsFromDataStorage(Set<DeviceCredentialEntity> deviceCredentialsToRemove) {
        if (deviceCredentials != null && !deviceCredentials.isEmpty()) {
            deviceCredentials.removeAll(deviceCredentialsToRemove);
        }
    }


    /**
     * Returns null, not an empty set, when schedules were never set or added.
     */
    public Set<ScheduleEntity> getSchedules() {
        if (schedules == null) {
            return null;
        }

        Set<ScheduleEntity> scheduleSet = new HashSet<>(schedules.size());
        schedules.forEach(schedule -> scheduleSet.add(schedule.copy()));

        return scheduleSet;
    }

    /**
     * Add a new schedule to the schedule storage in the data storage.
     *
     * @param schedule to add
     */
    public void addScheduleToDataStorage(ScheduleEntity schedule) {
        if (schedules == null) {
            schedules = new HashSet<>();
        }

        schedules.add(schedule);
    }

    /**
     * Update the default flag of a schedule in storage, if the schedule is found.
     *
     * @param schedule to update
     * @param isDefault the default flag to be set
     */
    public void updateScheduleInDataStorage(ScheduleEntity schedule, boolean isDefault) {
        // Requires schedules to have been set or added first, since the stream is taken from the
        // field directly. The stored element found by equals gets the flag, not the argument, and
        // later getSchedules copies reflect it. Nothing changes if no element matches.
        Optional<ScheduleEntity> scheduleToUpdate = schedules
                .stream().filter(schedule::equals).findFirst();
        scheduleToUpdate.ifPresent(s -> s.setIsDefault(isDefault));
    }

    /**
     * Remove a given schedule from the schedule storage in the data storage.
     *
     * @param scheduleToRemove to remove from data storage
     */
    public void removeScheduleFromDataStorage(ScheduleEntity scheduleToRemove) {
        // Does nothing while no schedules are stored.
        if (schedules != null && !schedules.isEmpty()) {
            schedules.remove(scheduleToRemove);
        }
    }

    public List<ConnectorConfigEntity> getConnectorConfigs() {
        if (connectorConfigs == null) {
            return null;
        }

        List<ConnectorConfigEntity> configs = new ArrayList<>(connectorConfigs.size());
        connectorConfigs.forEach(abstractConnectorConfig -> configs.add((ConnectorConfigEntity) abstractConnectorConfig.copy()));

        return configs;
    }

    /**
     * Same as getConnectorConfigs but leaves out HTTP and HTTPS connectors. Returns null when
     * unset.
     */
    public List<ConnectorConfigEntity> getConnectorConfigsForEntityInit() {
        if (connectorConfigs == null) {
            return null;
        }

        List<ConnectorConfigEntity> configs = new ArrayList<>(connectorConfigs.size());

        connectorConfigs.stream()
                .filter(c -> !c.getType().equals(ConnectorType.HTTP))
                .filter(c -> !c.getType().equals(ConnectorType.HTTPS))
                .forEach(abstractConnectorConfig -> configs.add((ConnectorConfigEntity) abstractConnectorConfig.copy()));

        return configs;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    /* ############################## */
    /* #           Setters          # */
    /* ############################## */

    /**
     * Value setter for the eulaConfirmed field.
     *
     * @param eulaConfirmed the value to be set
     */
    public void setEulaConfirmed(final boolean eulaConfirmed) {
        this.eulaConfirmed = eulaConfirmed;
    }

    /**
     * Value setter for the systemAccount field.
     *
     * @param systemAccount the value to be set
     */
    public void setSystemAccount(final SystemAccountEntity systemAccount) {
        this.systemAccount = systemAccount;
    }

    /**
     * Value setter for the databaseConfig field.
     *
     * @param databaseConfig the value to be set
     */
    public void setDatabaseConfig(final AbstractDatabaseConfig databaseConfig) {
        this.databaseConfig = databaseConfig;
    }

    /**
     * Value setter for the deviceCredentials collection field.
     * Existing collection is overwritten.
     *
     * @param deviceCredentials the value to be set
     */
    public void setDeviceCredentials(final Set<DeviceCredentialEntity> deviceCredentials) {
        // The given set itself is kept, so later add and remove calls change the caller's set too.
        this.deviceCredentials = deviceCredentials;
    }

    /**
     * Value setter for the schedules collection field.
     * Existing collection is overwritten.
     *
     * @param schedules the value to be set
     */
    public void setSchedules(final Set<ScheduleEntity> schedules) {
        // The given set itself is kept, so later add, update and remove calls act on the caller's
        // set.
        this.schedules = schedules;
    }

    /**
     * Value setter for the connectorConfigs collection field.
     * Existing collection is overwritten.
     *
     * @param connectorConfigs the value to be set
     */
    public void setConnectorConfigs(final List<ConnectorConfigEntity> connectorConfigs) {
        this.connectorConfigs = connectorConfigs;
    }

    /**
     * Value setter for the licenseKey field.
     *
     * @param licenseKey the value to be set
     */
    public void setLicenseKey(final String licenseKey) {
        this.licenseKey = licenseKey;
    }

}

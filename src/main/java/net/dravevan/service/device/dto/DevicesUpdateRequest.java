/*
 * Carries one bulk device update: a set of device entities plus up to seven optional kinds of
 * update, each in its own nested holder. A null holder means that kind was not requested, and
 * noUpdateConfigured returns true only when all seven are null. Instances come from the Lombok
 * builder, whose singular device methods collect entries into an immutable set. toString prints
 * the device count instead of each entity.
 */
package net.dravevan.service.device.dto;

import java.util.Objects;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.Singular;

import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.zone.ZoneEntity;

/**
 * Request for updating devices
 */
@Builder
@Getter
public class DevicesUpdateRequest {

    @NonNull
    @Singular
    private final Set<DeviceEntity> devices;

    private final OwnerUpdate ownerUpdate;
    private final ZoneUpdate zoneUpdate;
    private final ScheduleUpdate scheduleUpdate;
    private final CredentialUpdate credentialUpdate;
    private final EnablePasswordUpdate enablePasswordUpdate;
    private final ConfigurePasswordUpdate configurePasswordUpdate;
    private final ManageDeviceUpdate manageDeviceUpdate;

    /**
     * Any non-null holder counts, even one whose inner value is null; a request with only an
     * OwnerUpdate holding a null owner returns false.
     */
    public boolean noUpdateConfigured() {
        return Objects.isNull(ownerUpdate)
                && Objects.isNull(zoneUpdate)
                && Objects.isNull(scheduleUpdate)
                && Objects.isNull(credentialUpdate)
                && Objects.isNull(enablePasswordUpdate)
                && Objects.isNull(configurePasswordUpdate)
                && Objects.isNull(manageDeviceUpdate);
    }

    @Override
    public String toString() {
        // Devices are reduced to a count, so a request for 500 devices prints devices=500 rather
        // than 500 entity strings; each holder supplies its own toString.
        return "DevicesUpdateRequest{" +
                "devices=" + devices.size() +
                ", ownerUpdate=" + ownerUpdate +
                ", zoneUpdate=" + zoneUpdate +
                ", scheduleUpdate=" + scheduleUpdate +
                ", credentialUpdate=" + credentialUpdate +
                ", enablePasswordUpdate=" + enablePasswordUpdate +
                ", configurePasswordUpdate=" + configurePasswordUpdate +
                ", manageDeviceUpdate=" + manageDeviceUpdate +
                '}';
    }

    @Getter
    @Builder
    @AllArgsConstructor
    public static class OwnerUpdate {
        private final SystemAccountEntity owner;

        @Override
        public String toString() {
            return "OwnerUpdate{" +
                    "owner=" + owner +
                    '}';
        }
    }

    @Getter
    @Builder
    @AllArgsConstructor
    public static class ZoneUpdate {

        /**
         * The Lombok null check makes the builder and the constructor throw NullPointerException
         * when zone is null.
         */
        @NonNull
        private final ZoneEntity zone;

        @Override
        public String toString() {
            return "ZoneUpdate{" +
                    "zone=" + zone +
                    '}';
        }
    }

    @Getter
    @Builder
    @AllArgsConstructor
    public static class ScheduleUpdate {
        /**
         * The false default applies only through the builder; the all-args constructor stores
         * whatever value it is given.
         */
        @Builder.Default
        private final boolean trackDefaultSchedule = false;
        /**
         * May be null, and nothing here ties it to trackDefaultSchedule, so both can be set
         * together.
         */
        private final ScheduleEntity schedule;

        @Override
        public String toString() {
            return "ScheduleUpdate{" +
                    "trackDefaultSchedule=" + trackDefaultSchedule +
                    ", schedule=" + schedule +
                    '}';
        }
    }

    @Getter
    @Builder
    @AllArgsConstructor
    public static class CredentialUpdate {
        private final DeviceCredentialEntity credential;

        @Override
        public String toString() {
            // discover is true exactly when credential is null, so an empty holder prints
            // discover=true, credential=null.
            return "CredentialUpdate{" +
                    "discover=" + Objects.isNull(credential) +
                    ", credential=" + credential +
                    '}';
        }
    }

    @Getter
    @Builder
    @AllArgsConstructor
    public static class EnablePasswordUpdate {
        private final CliModeChangePasswordEntity enablePassword;

        @Override
        public String toString() {
            // Same null-to-discover mapping as CredentialUpdate, applied to the enable password.
            return "EnablePasswordUpdate{" +
                    "discover=" + Objects.isNull(enablePassword) +
                    ", enablePassword=" + enablePassword +
                    '}';
        }
    }

    @Getter
    @Builder
    @AllArgsConstructor
    public static class ConfigurePasswordUpdate {
        private final CliModeChangePasswordEntity configurePassword;

        @Override
        public String toString() {
            // Same null-to-discover mapping, applied to the configure password.
            return "ConfigurePasswordUpdate{" +
                    "discover=" + Objects.isNull(configurePassword) +
                    ", configurePassword=" + configurePassword +
                    '}';
        }
    }

    @Getter
    @Builder
    @AllArgsConstructor
    public static class ManageDeviceUpdate {
        /**
         * Primitive, so the holder always carries true or false; a builder call that never sets it
         * yields false.
         */
        private final boolean manage;

        @Override
        public String toString() {
            return "ManageDeviceUpdate{" +
                    "manage=" + manage +
                    '}';
        }
    }
}

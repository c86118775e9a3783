/*
 * Groups the repositories for device variable entities under one holder class and splits writes
 * from reads. The Writer pairs the base repository with JPA CRUD and adds deletes by device id.
 * The Reader pairs it with Querydsl predicate queries, derived finders that walk from a variable
 * to its device, and the hand-written checks declared in the custom reader interface.
 */
package net.dravevan.business.database.repository;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.business.device.variables.data.DeviceVariableOperationResult;
import net.dravevan.dto.variable.DeviceIdentifier;
import net.dravevan.data.schema.device.DeviceVariableEntity;
import net.dravevan.schema.SystemAccount;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.querydsl.QuerydslPredicateExecutor;
import org.springframework.data.repository.NoRepositoryBean;
import org.springframework.stereotype.Repository;

/**
 * Marked so that Spring Data creates no repository for the holder class itself, only for the
 * nested interfaces.
 */
@NoRepositoryBean
public abstract class DeviceVariableRepository {

    @Repository
    public interface Writer extends BaseRepository<DeviceVariableEntity>, JpaRepository<DeviceVariableEntity, Long> {

        /**
         * Derived delete that removes every variable whose device id is in the given collection.
         */
        void deleteAllByDeviceIdIn(@NonNull Collection<Long> deviceIDs);

        void deleteAllByDeviceId(@NonNull Long deviceId);

    }

    @Repository
    public interface DeviceVariableReaderCustom {

        boolean allVariablesArePresent(@NonNull Collection<Long> variableValueIds, @NonNull Collection<String> variableNames);

        Set<DeviceIdentifier> fetchMultipleDeviceIDIfExists(@NonNull final Collection<DeviceIdentifier> unfetchedDeviceIdentifiers);

        boolean fetchDeviceIDIfExists(@NonNull DeviceIdentifier identifier);

        DeviceVariableOperationResult<Collection<DeviceIdentifier>> hasAccessOnDevices(
                @NonNull SystemAccount loggedUser,
                @NonNull Collection<DeviceIdentifier> deviceIdentifiers
        );

    }

    @Repository
    public interface Reader extends BaseRepository<DeviceVariableEntity>, QuerydslPredicateExecutor<DeviceVariableEntity>, DeviceVariableReaderCustom {

        /**
         * The underscore makes the derived query step through the device property to that device's
         * id.
         */
        List<DeviceVariableEntity> getDeviceVariableEntitiesByDevice_IdIn(@NonNull Collection<Long> deviceIds);

        List<DeviceVariableEntity> getDeviceVariableEntitiesByDevice_Id(@NonNull Long deviceId);

        List<DeviceVariableEntity> getDeviceVariableEntitiesByDevice_AddressAndDevice_ZoneNumber(@NonNull String address, @NonNull String zoneNumber);
    }

}

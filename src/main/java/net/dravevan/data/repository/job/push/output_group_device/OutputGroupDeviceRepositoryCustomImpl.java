/*
 * Sends every custom output-group device query to one of two implementations, chosen by which
 * database is active. The constructor starts on the default implementation, and each
 * DatabaseChangedEvent then swaps the shared delegate field. Every interface method passes its
 * arguments unchanged to whichever delegate is current when it is called. A call reads the
 * delegate once, so it finishes on that implementation even if an event arrives while it runs.
 */
package net.dravevan.data.repository.job.push.output_group_device;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.DatabaseChangedEvent;
import net.dravevan.data.schema.job.push.OutputGroupDeviceEntity;
import net.dravevan.data.schema.job.push.PushOutputGroupEntity;

import org.springframework.context.ApplicationListener;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

public class OutputGroupDeviceRepositoryCustomImpl implements OutputGroupDeviceRepositoryCustom, ApplicationListener<DatabaseChangedEvent> {

    /**
     * Delegate that will be used to execute the custom query.
     */
    @NonNull
    private volatile OutputGroupDeviceRepositoryCustom delegate;

    /**
     * Delegate which will be used by default, unless the MSSQL database is currently configured.
     */
    @NonNull
    private final OutputGroupDeviceRepositoryCustom outputGroupDeviceRepositoryDefaultImpl;

    /**
     * Delegate which will be used when the MSSQL database is active.
     */
    @NonNull
    private final OutputGroupDeviceRepositoryCustom outputGroupDeviceRepositoryMSSQLImpl;

    public OutputGroupDeviceRepositoryCustomImpl(@NonNull OutputGroupDeviceRepositoryCustom outputGroupDeviceRepositoryDefaultImpl,
                                                 @NonNull OutputGroupDeviceRepositoryCustom outputGroupDeviceRepositoryMSSQLImpl) {
        this.outputGroupDeviceRepositoryDefaultImpl = outputGroupDeviceRepositoryDefaultImpl;
        this.outputGroupDeviceRepositoryMSSQLImpl = outputGroupDeviceRepositoryMSSQLImpl;
        // start with the default implementation until a database change event arrives
        this.delegate = outputGroupDeviceRepositoryDefaultImpl;
    }

    @Override
    public void onApplicationEvent(DatabaseChangedEvent event) {
        // HSQL, PostgreSQL and MySQL share the default implementation, and only MSSQL selects the
        // other one; for example, a MYSQL event after an MSSQL event switches queries back to the
        // default delegate.
        switch (event.getType()) {
            case HSQL:
            case POSTGRESQL:
            case MYSQL:
                this.delegate = this.outputGroupDeviceRepositoryDefaultImpl;
                break;
            case MSSQL:
                this.delegate = this.outputGroupDeviceRepositoryMSSQLImpl;
                break;
            default:
                // Any other database type is rejected with an exception and the delegate keeps its
                // previous value, so queries go on running on the last implementation that was
                // set.
                throw new IllegalArgumentException("Unable to switch to '" + event.getType() + "' type");
        }
    }

    @Override
    public long deleteAllByPushOutputGroupIdentityIn(@NonNull List<Identity> outputGroupIdentities) {
        // Each forwarding method reads the volatile field once, and the Lombok null checks on its
        // parameters run before the delegate is reached.
        return this.delegate.deleteAllByPushOutputGroupIdentityIn(outputGroupIdentities);
    }

    @Override
    public Page<OutputGroupDeviceEntity> findAllByDeviceIdentityIn(@NonNull List<Identity> deviceIdentities) {
        return this.delegate.findAllByDeviceIdentityIn(deviceIdentities);
    }

    @Override
    public long updateZoneNumberByDeviceIdentityIn(@NonNull List<Identity> deviceIdentities, @NonNull String zoneNumber) {
        return this.delegate.updateZoneNumberByDeviceIdentityIn(deviceIdentities, zoneNumber);
    }

    @Override
    public long updateAddressAndDescriptionByDeviceIdentityIn(@NonNull List<Identity> deviceIdentities, String address, String description) {
        return this.delegate.updateAddressAndDescriptionByDeviceIdentityIn(deviceIdentities, address, description);
    }

    @Override
    public long countOutputGroupDevices(PushOutputGroupEntity outputGroup) {
        return this.delegate.countOutputGroupDevices(outputGroup);
    }

    @Override
    public Set<OutputGroupDeviceEntity> findAllByDeviceAddress(@NonNull String address) {
        return this.delegate.findAllByDeviceAddress(address);
    }

    /**
     * The two update overloads forward separately, so each one reaches the matching overload on
     * the delegate.
     */
    @Override
    public void update(@NonNull Long deviceId, @NonNull DeviceVendor vendor, @NonNull DeviceType type, String model) {
        this.delegate.update(deviceId, vendor, type, model);
    }

    @Override
    public void update(@NonNull Long zoneId, @NonNull String zoneNumber) {
        this.delegate.update(zoneId, zoneNumber);
    }

    /**
     * A count and its matching fetch reach the same delegate only if no event arrives between the
     * two calls; a switch in between sends them to different implementations.
     */
    @Override
    public long doCountOutputGroupDevices(@NonNull Long outputGroupId, @NonNull Long accountId, @Nullable String searchText) {
        return this.delegate.doCountOutputGroupDevices(outputGroupId, accountId, searchText);
    }

    @Override
    public long doCountOutputGroupDevicesUsingFilteringIfRequired(@NonNull Long outputGroupId, @NonNull Long accountId, @Nullable String searchText) {
        return this.delegate.doCountOutputGroupDevicesUsingFilteringIfRequired(outputGroupId, accountId, searchText);
    }

    @Override
    public List<OutputGroupDeviceEntity> doGetOutputGroupDevices(@NonNull Long outputGroupId, @NonNull Pageable pageable, @NonNull Long accountId, @Nullable String searchText) {
        return this.delegate.doGetOutputGroupDevices(outputGroupId, pageable, accountId, searchText);
    }

    /**
     * When called through a Spring transactional proxy, this fetch runs inside a read-only
     * transaction that covers the delegate's whole query.
     */
    @Override
    @Transactional(readOnly = true)
    public List<OutputGroupDeviceEntity> doGetOutputGroupDevicesUsingFilteringIfRequired(@NonNull Long outputGroupId, @NonNull Pageable pageable, @NonNull Long accountId, @Nullable String searchText) {
        return this.delegate.doGetOutputGroupDevicesUsingFilteringIfRequired(outputGroupId, pageable, accountId, searchText);
    }
}

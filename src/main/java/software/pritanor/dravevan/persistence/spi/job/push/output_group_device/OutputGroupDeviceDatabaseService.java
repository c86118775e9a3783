/*
 * Declares the database operations on output-group device records, each keyed by a list of
 * identities. Every method returns an OperationResult, wrapping a Long for the bulk delete and
 * updates or a Page of matching records for the lookup.
 */
package software.pritanor.dravevan.persistence.spi.job.push.output_group_device;

import java.util.List;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;

import org.springframework.data.domain.Page;

import software.pritanor.common.domain.error.operation.OperationResult;

public interface OutputGroupDeviceDatabaseService {

    @NonNull
    OperationResult<Long> deleteAllByPushOutputGroupIdentityIn(@NonNull List<Identity> identities);

    @NonNull
    OperationResult<Page<OutputGroupDevice>> findAllByDeviceIdentityIn(@NonNull List<Identity> deviceIdentities);

    @NonNull
    OperationResult<Long> updateZoneNumberByDeviceIdentityIn(@NonNull List<Identity> deviceIdentities, @NonNull String zoneNumber);

    @NonNull
    OperationResult<Long> updateAddressAndDescriptionByDeviceIdentityIn(@NonNull List<Identity> deviceIdentities, String address, String description);
}

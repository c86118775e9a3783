/*
 * Adapts the output group device repository to the persistence service contract. Each method logs
 * its input and handles an empty identity list itself by returning an empty success (0 or an empty
 * page) without calling the repository. Otherwise it makes one bulk repository call and wraps the
 * result in a success OperationResult. Repository exceptions are logged at debug level and
 * rethrown unchanged, so failures reach callers as exceptions and never as a failed result.
 * Lookups convert each entity on the returned page through the mapper, while deletes and updates
 * return the count the repository reports.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.job.push.output_group_device;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.job.push.output_group_device.OutputGroupDeviceRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Component;

import software.pritanor.common.domain.error.operation.OperationResult;
import software.pritanor.dravevan.persistence.spi.job.push.output_group_device.OutputGroupDevice;
import software.pritanor.dravevan.persistence.spi.job.push.output_group_device.OutputGroupDeviceDatabaseService;

@Component
@RequiredArgsConstructor
public class OutputGroupDeviceDatabaseServiceImpl implements OutputGroupDeviceDatabaseService {

    private static final Logger log = LoggerFactory.getLogger(OutputGroupDeviceDatabaseServiceImpl.class);

    @NonNull
    private final OutputGroupDeviceRepository outputGroupDeviceRepository;
    @NonNull
    private final OutputGroupDeviceMapper mapper;

    @NonNull
    @Override
    public OperationResult<Long> deleteAllByPushOutputGroupIdentityIn(@NonNull List<Identity> outputGroupIdentities) {
        log.debug("[deleteAllByPushOutputGroupIdentityIn] output group identities = '{}'", outputGroupIdentities);

        // An empty list returns 0 here instead of sending the database a query with an empty IN
        // list.
        if (outputGroupIdentities.isEmpty()) {
            log.debug("[deleteAllByPushOutputGroupIdentityIn] returning success of 0 deleted due to empty identities");
            return OperationResult.ofSuccess(0L);
        }

        long deleted;
        try {

            deleted = outputGroupDeviceRepository.deleteAllByPushOutputGroupIdentityIn(outputGroupIdentities);

        } catch (Exception e) {
            log.debug("[deleteAllByPushOutputGroupIdentityIn] failed to delete output group devices", e);
            // The catch only adds a log entry and rethrows the same exception, so this method
            // never produces a failure OperationResult.
            throw e;
        }

        log.debug("[deleteAllByPushOutputGroupIdentityIn] deleted '{}'", deleted);
        // The count is whatever the repository returned for the bulk delete; it is not checked
        // against the number of identities given.
        return OperationResult.ofSuccess(deleted);
    }

    @NonNull
    public OperationResult<Page<OutputGroupDevice>> findAllByDeviceIdentityIn(@NonNull List<Identity> deviceIdentities) {
        log.debug("[findAllByDeviceIdentityIn] device identities = '{}'", deviceIdentities);

        if (deviceIdentities.isEmpty()) {
            log.debug("[findAllByDeviceIdentityIn] Device identities are empty. Returning empty page.");
            // Page.empty() holds no content and an unpaged request, so callers get a page of size
            // zero rather than null.
            return OperationResult.ofSuccess(Page.empty());
        }

        Page<OutputGroupDevice> result;
        try {

            // Page.map converts each entity with mapper.toModel and keeps the page's paging
            // metadata; a push output group that was never loaded comes back holding only its id.
            result = outputGroupDeviceRepository.findAllByDeviceIdentityIn(deviceIdentities).map(mapper::toModel);

        } catch (Exception e) {

            log.debug("[findAllByDeviceIdentityIn] failed to find output group devices", e);
            throw e;
        }

        log.debug("[findAllByDeviceIdentityIn] returning = '{}'", result);
        return OperationResult.ofSuccess(result);
    }

    @NonNull
    @Override
    public OperationResult<Long> updateZoneNumberByDeviceIdentityIn(@NonNull List<Identity> deviceIdentities,
                                                                    @NonNull String zoneNumber) {
        log.debug("[updateZoneNumberByDeviceIdentityIn] device identities = '{}'", deviceIdentities);

        if (deviceIdentities.isEmpty()) {
            log.debug("[updateZoneNumberByDeviceIdentityIn] returning success of 0 updated due to empty identities");
            return OperationResult.ofSuccess(0L);
        }

        long updated;
        try {
            // The same zoneNumber is written to every row matched by the identities in one
            // statement; the returned value is the repository's count of updated rows.
            updated = outputGroupDeviceRepository.updateZoneNumberByDeviceIdentityIn(deviceIdentities, zoneNumber);
        } catch (Exception e) {

            log.debug("[updateZoneNumberByDeviceIdentityIn] failed to update output group devices", e);
            throw e;
        }

        log.debug("[updateZoneNumberByDeviceIdentityIn] updated '{}'", updated);
        return OperationResult.ofSuccess(updated);
    }

    @NonNull
    @Override
    public OperationResult<Long> updateAddressAndDescriptionByDeviceIdentityIn(@NonNull List<Identity> deviceIdentities,
                                                                               String address,
                                                                               String description) {
        log.debug("[updateAddressAndDescriptionByDeviceIdentityIn] device identities = '{}'", deviceIdentities);

        if (deviceIdentities.isEmpty()) {
            log.debug("[updateAddressAndDescriptionByDeviceIdentityIn] returning success of 0 updated due to empty identities");
            return OperationResult.ofSuccess(0L);
        }

        long updated;
        try {
            updated = outputGroupDeviceRepository.updateAddressAndDescriptionByDeviceIdentityIn(deviceIdentities, address, description);
        } catch (Exception e) {

            log.debug("[updateAddressAndDescriptionByDeviceIdentityIn] failed to update output group devices", e);
            throw e;
        }

        log.debug("[updateAddressAndDescriptionByDeviceIdentityIn] updated '{}'", updated);
        return OperationResult.ofSuccess(updated);
    }

}

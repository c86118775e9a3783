/*
 * Read-side contract for a device's job history, split into succeeded and failed jobs; each page
 * method has a count twin, so a caller shows one page plus its total by passing the same identity
 * and filter to both.
 */
package software.pritanor.dravevan.persistence.spi.device.history_job;

import java.util.List;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;

import org.springframework.data.domain.Pageable;

import software.pritanor.common.domain.error.operation.OperationResult;

public interface DeviceHistoryJobDatabaseService {

    @NonNull
    OperationResult<List<DeviceHistoryJob>> pageSucceedJobs(
            @NonNull Identity objectIdentity,
            String filter,
            @NonNull Pageable pageable);

    @NonNull
    OperationResult<Long> countSucceedJobs(@NonNull Identity objectIdentity, String filter);

    @NonNull
    OperationResult<List<DeviceHistoryJob>> pageFailedJobs(
            @NonNull Identity objectIdentity,
            String filter,
            @NonNull Pageable pageable);

    @NonNull
    OperationResult<Long> countFailedJobs(@NonNull Identity objectIdentity, String filter);

}

/*
 * Implements the device projection port by looking up the device repository from the provider on
 * each call and delegating to it, with every call inside a read-only Spring transaction.
 */
package net.dravevan.service.priv.impl.device.adapter.persistence;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.device.DeviceProjection;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.device.ProjectDeviceCommand;

import org.springframework.transaction.annotation.Transactional;

@Slf4j
@AllArgsConstructor
public class DeviceProjectionPersistenceImpl implements DeviceProjectionPersistence {

    @NonNull
    private final RepositoryProvider repositoryProvider;

    @Override
    @Transactional(readOnly = true)
    public List<DeviceProjection> get(@NonNull final ProjectDeviceCommand command) {

        log.trace("[get] '{}'", command);
        // The repository is resolved on each call rather than kept in a field, so the provider is
        // this class's only dependency.
        List<DeviceProjection> fetch = repositoryProvider.
                lookup(DeviceRepository.class).
                getProjection(command);

        log.trace("[get] done");
        return fetch;
    }

    @Override
    @Transactional(readOnly = true)
    public int count(@NonNull final ProjectDeviceCommand command) {

        log.trace("[count] '{}'", command);
        // Math.toIntExact narrows the repository's long count to an int and throws
        // ArithmeticException past Integer.MAX_VALUE; a count of 3000000000 fails instead of
        // wrapping to a negative number.
        int count = Math.toIntExact(repositoryProvider.
                lookup(DeviceRepository.class).
                countProjection(command));

        log.trace("[count] done");
        return count;
    }
}

/*
 * Domain service that loads device projections through the persistence port, then fills in each
 * projection's device state from OpManagement using the projection's uuid. Counting goes straight
 * to persistence and looks up no state.
 */
package net.dravevan.service.priv.impl.device.domain;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.core.OpManagement;
import net.dravevan.data.repository.device.DeviceProjection;
import net.dravevan.data.repository.device.ProjectDeviceCommand;
import net.dravevan.service.priv.impl.device.adapter.persistence.DeviceProjectionPersistence;

@Slf4j
@AllArgsConstructor
public final class DeviceProjectionUseCaseImpl implements DeviceProjectionUseCase {

    @NonNull
    private final DeviceProjectionPersistence persistence;
    @NonNull
    private final OpManagement opManagement;

    @Override
    public List<DeviceProjection> get(@NonNull final ProjectDeviceCommand command) {

        log.trace("[get] command = '{}'", command);
        // The list from persistence is changed in place and returned as is; state is looked up
        // once per projection, so an empty result makes no OpManagement calls.
        List<DeviceProjection> deviceProjections = persistence.get(command);

        // Set device state to projection.
        deviceProjections.forEach(p -> p.setDeviceState(opManagement.getDeviceState(p.getUuid())));

        log.trace("[get] returning = '{}'", deviceProjections);
        return deviceProjections;
    }

    @Override
    public int count(@NonNull final ProjectDeviceCommand command) {

        log.trace("[count] command = '{}'", command);
        // The count comes only from persistence, so it is the same whether or not any device state
        // could be resolved.
        int count = persistence.count(command);

        log.trace("[count] returning = '{}'", count);
        return count;
    }
}

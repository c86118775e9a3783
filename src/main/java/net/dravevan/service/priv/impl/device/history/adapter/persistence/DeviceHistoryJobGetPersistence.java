/*
 * Port for reading the latest history job of a device by uuid for a system account. It reports an
 * unknown device or an account without access through checked exceptions, and the method is
 * declared transactional on the interface.
 */
package net.dravevan.service.priv.impl.device.history.adapter.persistence;

import lombok.NonNull;

import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.service.priv.impl.device.AccessDeniedException;
import net.dravevan.service.priv.impl.device.DeviceNotFoundException;
import net.dravevan.service.priv.impl.device.history.domain.model.HistoryJob;

import org.springframework.transaction.annotation.Transactional;

public interface DeviceHistoryJobGetPersistence {

    @Transactional
    HistoryJob getHistoryJob(@NonNull String uuid, @NonNull SystemAccountEntity systemAccount)
            throws DeviceNotFoundException, AccessDeniedException;
}

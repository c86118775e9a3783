/*
 * Declares the device queries of the private service layer: a filtered page of devices and its
 * count, a detail view of one device found by UUID, and an analysis of which settings a group of
 * devices share.
 */
package net.dravevan.service.device;

import java.util.Collection;

import lombok.NonNull;

import net.dravevan.data.repository.device.DeviceFilter;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.service.PrivateService;
import net.dravevan.service.device.dto.MultiDeviceEditAnalyse;
import net.dravevan.service.device.dto.info.DeviceInfo;

import org.springframework.data.domain.Page;
import org.springframework.transaction.annotation.Transactional;

public interface PrivateDeviceServiceV2 extends PrivateService {
    Page<DeviceEntity> getDevices(@NonNull DeviceFilter filter);

    int countDevices(@NonNull DeviceFilter filter);

    @Transactional(readOnly = true)
    DeviceInfo getDeviceInfo(String uuid);

    MultiDeviceEditAnalyse getMultiDeviceEditAnalyse(@NonNull Collection<DeviceEntity> devices);
}

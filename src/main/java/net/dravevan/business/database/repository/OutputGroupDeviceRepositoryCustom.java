/*
 * Declares hand-written output group device operations: a tuple query over several output group
 * ids and updates of vendor, type and note by id. It also has a bulk update for devices, plus
 * count and fetch methods driven by command objects, each with a variant that filters when
 * required.
 */
package net.dravevan.business.database.repository;

import com.querydsl.core.Tuple;

import java.util.List;
import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.application.push.use_case.preset_get_output_group_device.OutputGroupDeviceCountCommand;
import net.dravevan._new.application.push.use_case.preset_get_output_group_device.OutputGroupDeviceGetCommand;
import net.dravevan.schema.Device;
import net.dravevan.schema.OutputGroupDevice;

import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

public interface OutputGroupDeviceRepositoryCustom {

    List<Tuple> findAllOutputGroupDevices(List<Long> outputGroupId);

    /**
     * The note is the only argument not marked non-null.
     */
    void update(@NonNull Long id, @NonNull DeviceVendor vendor, @NonNull DeviceType type, String note);

    void update(@NonNull Long id, @NonNull String vendor);

    /**
     * Applies one vendor string to every id in the set.
     */
    void update(@NonNull Set<Long> ids, @NonNull String vendor);


    @Transactional
    long updateForDevices(@NonNull Set<Device> devices);

    @Transactional(readOnly = true)
    long doCountOutputGroupDevices(OutputGroupDeviceCountCommand command);

    @Transactional(readOnly = true)
    long doCountOutputGroupDevicesUsingFilteringIfRequired(OutputGroupDeviceCountCommand command);

    @Transactional(readOnly = true)
    List<OutputGroupDevice> doGetOutputGroupDevices(OutputGroupDeviceGetCommand command);

    @Transactional(readOnly = true)
    List<OutputGroupDevice> doGetOutputGroupDevicesUsingFilteringIfRequired(OutputGroupDeviceGetCommand command);
}

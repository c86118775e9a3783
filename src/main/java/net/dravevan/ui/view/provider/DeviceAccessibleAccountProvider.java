package net.dravevan.ui.view.provider;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.data.repository.account.DeviceAccessibleAccounts;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.service.priv.impl.device.access.account.domain.model.DeviceAccessibleAccountsGetCommand;
import net.dravevan.service.pub.vaadin.DravevanApi;

import org.springframework.data.domain.Pageable;

/**
 * Vaadin {@link EntityProvider} implementation that supplies lists of per
 * {@link DeviceEntity} {@link DeviceAccessibleAccounts}.
 */
@Slf4j
public class DeviceAccessibleAccountProvider implements EntityProvider<DeviceAccessibleAccounts> {

    @NonNull
    private final DravevanApi dravevanApi;

    /**
     * This is null until the user selects a device. While null, fetch and count return nothing and
     * never call the service.
     */
    private DeviceEntity device;

    @Override
    public List<DeviceAccessibleAccounts> getEntities(String search, Pageable pageable) {
        // With no device chosen, an empty list is returned instead of querying accounts for an
        // unset id.
        if (Objects.isNull(device)) {
            return Collections.emptyList();
        }

        // Guava copies the use case result into a new ArrayList before it is handed to the grid.
        return Lists.newArrayList(
                dravevanApi.getDeviceServiceV2()
                        .getDeviceAccessibleAccountsGetUseCase()
                        .getDeviceAccessibleAccounts(DeviceAccessibleAccountsGetCommand.builder()
                                .deviceId(device.getId())
                                .search(search)
                                .pageable(pageable)
                                .build())
        );
    }

    @Override
    public int size(String search) {
        if (Objects.isNull(device)) {
            return 0;
        }

        // The count command has no pageable, so it counts every match for the search, not one
        // page. The long result is narrowed to int.
        return (int) dravevanApi.getDeviceServiceV2()
                .getDeviceAccessibleAccountsGetUseCase()
                .countDeviceAccessibleAccounts(
                        DeviceAccessibleAccountsGetCommand.builder()
                                .deviceId(device.getId())
                                .search(search)
                                .build()
                );
    }

    /**
     * Sets the device which is used as reference for fetching all accounts
     * which are mapped to this device. Can be <code>null</code> if the user
     * has not yet selected the device.
     *
     * @param device {@link DeviceEntity} to be set
     */
    public void setDevice(DeviceEntity device) {
        this.device = device;
    }

    public DeviceAccessibleAccountProvider(@NonNull final DravevanApi dravevanApi) {
        this.dravevanApi = dravevanApi;
    }
}

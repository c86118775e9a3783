/*
 * Supplies pages and counts of devices to a grid through the device service, passing a single
 * DeviceFilter and a copy of the current UI user on each call. The filter is held for the
 * provider's lifetime and mutated in place: each call writes the search text into it before
 * querying, and page fetches also write the pageable. A count therefore runs with whatever
 * pageable the last page fetch left in the filter.
 */
package net.dravevan.ui.view.provider;

import com.google.common.collect.Lists;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.ui.DravevanUI;
import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.data.repository.device.DeviceFilter;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.service.pub.vaadin.DravevanApi;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Vaadin {@link EntityProvider} implementation that supplies lists
 * of {@link DeviceEntity}s.
 */
@Slf4j
public class DeviceEntityProvider implements EntityProvider<DeviceEntity> {

    private final DravevanApi dravevanApi;

    private final DeviceFilter filter;

    @Override
    public List<DeviceEntity> getEntities(String search, Pageable pageable) {
        filter.setSearch(search);
        filter.setPageable(pageable);

        // Needs a current DravevanUI, since the user is read from DravevanUI.getCurrent() on every
        // call; copy() is called on it before it is passed along.
        Page<DeviceEntity> devices = dravevanApi.getDeviceServiceV2().getDevices(filter,
                DravevanUI.getCurrent().getDravevanUser().copy());

        log.debug("Fetched entities = '{}'. '{}'", devices, filter);
        return Lists.newArrayList(devices);
    }

    @Override
    public int size(String search) {
        filter.setSearch(search);

        return dravevanApi.getDeviceServiceV2().countDevices(filter,
                DravevanUI.getCurrent().getDravevanUser().copy());
    }

    public DeviceEntityProvider(final DravevanApi dravevanApi, final DeviceFilter filter) {
        this.dravevanApi = dravevanApi;
        this.filter = filter;
    }
}

/*
 * Grid of the devices in one output group, sorted by address, with unmanaged devices given their
 * own row style. Its provider keeps mutable query state: the group id, the search text and a reset
 * flag. Setters change this state, and it is read on the next page or count request. When no group
 * is set or reset mode is on, both queries return nothing. Otherwise they call the push endpoint
 * with a copy of the user. A GetUseCaseException is shown as a warning and treated as an empty
 * result.
 */
package net.dravevan._new.ui.view.push;

import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.ui.Notification;
import com.vaadin.ui.StyleGenerator;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import lombok.NonNull;

import net.dravevan._new.application.push.adapter.web.vaadin.dto.OutputGroupDeviceDto;
import net.dravevan._new.application.push.use_case.GetUseCaseException;
import net.dravevan._new.ui.DravevanUI;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.data.DravevanUser;
import net.dravevan.service.pub.vaadin.DravevanApi;

import org.springframework.data.domain.Pageable;

class OutputGroupDevicesGridWidget extends GridWidget<OutputGroupDeviceDto> {
    
    private static final long serialVersionUID = 4413850064463204293L;
    
    
    OutputGroupDevicesGridWidget(@NonNull DravevanApi dravevanApi) {
        // The provider is created here, so the narrowing cast in `getEntityProvider` always holds
        // and callers can reach the provider's setters.
        super(new OutputGroupDevicesProvider(dravevanApi));
        build();
    }
    
    @Override
    public OutputGroupDevicesProvider getEntityProvider() {
        return (OutputGroupDevicesProvider) super.getEntityProvider();
    }
    
    /**
     * Prepares entity provider for reset, so that it returns no entities.
     */
    public void setEntityModelForReset() {
        this.getEntityProvider().queryForReset();
    }
    
    /**
     * Prepares entity provider for standard fetch.
     */
    public void setEntityModelForStandardFetch() {
        this.getEntityProvider().queryForStandardFetch();
    }
    
    private void build() {
        
        // The grid lists only the device address (captioned "Device") and its description.
        getGrid().addColumn(OutputGroupDeviceDto::getAddress).setId("address").setCaption("Device");
        getGrid().addColumn(OutputGroupDeviceDto::getDescription).setId("description").setCaption("Description");
        
        // Rows start sorted by address in ascending order.
        this.withSort("address", SortDirection.ASCENDING);
        this.addTitleXssSave("Devices in output group:", true, true);
        
        this.setWidth("100%");
        // The raw StyleGenerator type makes the parameter an Object, hence the cast. Managed
        // devices get no extra style (null); unmanaged ones get "grid-row-unmanaged".
        this.withRowStyleGenerator(
                (StyleGenerator & Serializable) outputGroupDevice -> ((OutputGroupDeviceDto) outputGroupDevice).isManaged() ? null : "grid-row-unmanaged"
        );
    }
    
    
    static class OutputGroupDevicesProvider implements EntityProvider<OutputGroupDeviceDto> {
        
        @NonNull
        private final DravevanUser dravevanUser = DravevanUI.getCurrent().getDravevanUser();
        
        @NonNull
        private final DravevanApi dravevanApi;
        
        /**
         * Null until set, and null makes both queries return nothing.
         */
        private Long outputGroupId;
        private String searchText;
        
        /**
         * False by default. When true, both queries return empty and zero whatever group is set.
         */
        private boolean isForReset;
        
        
        /**
         * The s parameter is ignored; filtering uses searchText from setSearchText. The result is
         * empty when no group is set, when in reset mode, or when the lookup throws
         * GetUseCaseException, which is shown as a warning.
         */
        @Override
        public List<OutputGroupDeviceDto> getEntities(final String s, @NonNull final Pageable pageable) {
            
            if (Objects.isNull(outputGroupId) || isForReset) {
                return Collections.emptyList();
            }
            
            try {
                // Filters by `searchText` from the setter, not by `s`.
                return dravevanApi.getPushEndpoint().getOutputGroupDevices(this.outputGroupId, this.searchText, pageable, dravevanUser.copy());
            } catch (GetUseCaseException e) {
                UiUtils.showSanitizedNotification("Warning", e.getMessage(), Notification.Type.WARNING_MESSAGE);
                return Collections.emptyList();
            }
        }
        
        @Override
        public int size(final String s) {
            
            // Uses the same guards as `getEntities`, so a reset or group-less grid reports count 0
            // with no rows.
            if (Objects.isNull(outputGroupId) || isForReset) {
                return 0;
            }
            
            try {
                return dravevanApi.getPushEndpoint().countOutputGroupDevices(this.outputGroupId, this.searchText, dravevanUser.copy());
            } catch (GetUseCaseException e) {
                // Each failing call shows its own warning, so a failure in both page and count can
                // show two notifications.
                UiUtils.showSanitizedNotification("Warning", e.getMessage(), Notification.Type.WARNING_MESSAGE);
                return 0;
            }
        }
        
        public OutputGroupDevicesProvider(@NonNull final DravevanApi dravevanApi) {
            this.dravevanApi = dravevanApi;
        }
        
        public void setOutputGroupId(final Long outputGroupId) {
            // Only stores the id; it takes effect on the next `getEntities` or `size` call.
            this.outputGroupId = outputGroupId;
        }
        
        public void setSearchText(final String searchText) {
            this.searchText = searchText;
        }
        
        public void queryForReset() {
            this.isForReset = true;
        }
        
        public void queryForStandardFetch() {
            this.isForReset = false;
        }
    }
}

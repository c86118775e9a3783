/*
 * Window that lists, in a searchable, lazily loaded grid, the output-group devices for one push
 * preset. The constructor stores the API and preset id, sizes the window to 1200×500 px, and
 * places a single grid inside. The grid's provider asks the push endpoint for a page and for a
 * total count. Both requests use the preset id, the grid's filter string and the user read when
 * the window was created. `show` opens the window on the current UI and focuses it.
 */
package net.dravevan._new.ui.view.push;

import com.vaadin.data.ValueProvider;
import com.vaadin.ui.UI;

import java.util.List;

import lombok.NonNull;

import net.dravevan._new.ui.DravevanUI;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.data.DravevanUser;
import net.dravevan._new.application.push.use_case.preset_get_all_output_group_devices.OutputGroupDeviceForPresetProjection;
import net.dravevan.service.pub.vaadin.DravevanApi;

import org.springframework.data.domain.Pageable;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

public class CustomPushTargetsWindow extends FWindow {
    
    private static final long serialVersionUID = -2770512654442495726L;
    
    /**
     * Read from the current UI when the window is created, so it must be constructed on a thread
     * with a current DravevanUI.
     */
    private final DravevanUser dravevanUser = DravevanUI.getCurrent().getDravevanUser();
    
    /**
     * Marked transient, so it is excluded when the window is serialized.
     */
    private transient final DravevanApi dravevanApi;
    private final Long pushPresetId;
    
    
    /**
     * Package-private. The `dravevanUser` field initializer runs before this body, so construction
     * needs a current DravevanUI.
     */
    CustomPushTargetsWindow(@NonNull DravevanApi dravevanApi, @NonNull Long pushPresetId) {
        
        this.dravevanApi = dravevanApi;
        this.pushPresetId = pushPresetId;
        
        setWidth("1200px");
        setHeight("500px");
        
        // A margined horizontal layout wraps a vertical one, so the grid fills the window's full
        // width and height.
        setContent(new MHorizontalLayout()
                .withFullWidth()
                .withFullHeight()
                .withMargin(true)
                .withResponsive(true)
                
                .add(new MVerticalLayout()
                        .withMargin(false)
                        .withFullHeight()
                        .withFullWidth()
                        
                        .add(buildAllTargetsGrid())
                )
        );
    }
    
    public void show() {
        // Uses the current UI, so it must be called on a thread that has one; focusing afterwards
        // gives the opened window the focus.
        UiUtils.showWindow(this, UI.getCurrent());
        focus();
    }
    
    private GridWidget<OutputGroupDeviceForPresetProjection> buildAllTargetsGrid() {
        
        // The filter string the grid passes in is forwarded unchanged to both the page query and
        // the count query, so the two results describe the same filtered set.
        GridWidget<OutputGroupDeviceForPresetProjection> gridWidget = new GridWidget<>(new EntityProvider<OutputGroupDeviceForPresetProjection>() {
            @Override
            public List<OutputGroupDeviceForPresetProjection> getEntities(final String s, @NonNull final Pageable pageable) {
                return dravevanApi.getPushEndpoint().getOutputGroupDevicesForPreset(pushPresetId, s, pageable, dravevanUser);
            }
            
            @Override
            public int size(final String s) {
                return dravevanApi.getPushEndpoint().countOutputGroupDevicesForPreset(pushPresetId, s, dravevanUser);
            }
        });
        
        // Adds the "Devices" title, then the search field whose text reaches the provider as its
        // filter string.
        gridWidget.addTitleXssSave("Devices", true, false);
        gridWidget.addSearchField();
        
        addDeviceColumns(gridWidget);
        
        gridWidget.setHeightFull();
        
        return gridWidget;
    }
    
    private void addDeviceColumns(GridWidget<OutputGroupDeviceForPresetProjection> gridWidget) {
        
        // Six read-only columns with ids and captions; every column except the address is capped
        // at 300 px wide.
        gridWidget.getGrid().addColumn((ValueProvider<OutputGroupDeviceForPresetProjection, ?>) OutputGroupDeviceForPresetProjection::getAddress).setId("address").setCaption("Address");
        gridWidget.getGrid().addColumn((ValueProvider<OutputGroupDeviceForPresetProjection, ?>) OutputGroupDeviceForPresetProjection::getDescription).setId("description").setCaption("Description").setMaximumWidth(300);
        gridWidget.getGrid().addColumn((ValueProvider<OutputGroupDeviceForPresetProjection, ?>) OutputGroupDeviceForPresetProjection::getVendor).setId("vendor").setCaption("Vendor").setMaximumWidth(300);
        gridWidget.getGrid().addColumn((ValueProvider<OutputGroupDeviceForPresetProjection, ?>) OutputGroupDeviceForPresetProjection::getType).setId("type").setCaption("Type").setMaximumWidth(300);
        gridWidget.getGrid().addColumn((ValueProvider<OutputGroupDeviceForPresetProjection, ?>) OutputGroupDeviceForPresetProjection::getModel).setId("model").setCaption("Model").setMaximumWidth(300);
        gridWidget.getGrid().addColumn((ValueProvider<OutputGroupDeviceForPresetProjection, ?>) OutputGroupDeviceForPresetProjection::getZoneNumber).setId("zoneNumber").setCaption("Zone ID").setMaximumWidth(300);
    }
}

/*
 * Builds the push preset view, registered under "menu/config_push", fresh on every enter. A
 * rebuild removes the old components, fetches the push preset previews for the current user's
 * account, wraps each one in an InitialPreview with its id and hands them to a new
 * PresetsWidgetV2. The widget uses a PushPresetLayoutFactory to build the preset layouts. It is
 * registered as an event listener, and its stored metadata is loaded after it is added. On detach,
 * the metadata of the most recently built widget is saved.
 */
package net.dravevan._new.ui.view.push;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.spring.annotation.SpringView;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.CommandExecutor;
import net.dravevan._new.application.push.adapter.web.vaadin.dto.PushPresetPreviewProjectionDto;
import net.dravevan._new.application.push.use_case.preset_get.preview.PushPresetPreviewListCommand;
import net.dravevan._new.ui.AbstractApplicationView;
import net.dravevan._new.ui.DravevanUI;
import net.dravevan._new.ui.view.push.provider.PushPresetEntityProviderFactory;
import net.dravevan.business.device.variables.service.IDeviceVariableCoreService;
import net.dravevan.DocumentationProperties;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.UIProperties;
import net.dravevan.ui.component.WidgetMetadataAdapter;
import net.dravevan.ui.widget.presets.InitialPreview;
import net.dravevan.ui.widget.presets.PresetsWidgetV2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

@RequiredArgsConstructor
@SpringView(name = ConfigPushView.VIEW)
public class ConfigPushView extends AbstractApplicationView {

    private static final Logger log = LoggerFactory.getLogger(ConfigPushView.class);
    private static final long serialVersionUID = 2063975280480009868L;

    public static final String VIEW = "menu/config_push";

    @NonNull
    private final transient DocumentationProperties documentationProperties;
    @NonNull
    private final transient WidgetMetadataAdapter widgetMetadataAdapter;
    @NonNull
    private final transient DravevanApi dravevanApi;
    @NonNull
    private final transient UIProperties uiProperties;
    @NonNull
    private final transient IDeviceVariableCoreService deviceVariableCoreService;

    /**
     * Replaced on every buildUi(); detach() saves the metadata of whichever instance was built
     * last.
     */
    private PresetsWidgetV2<PushPresetPreviewProjectionDto> presetsWidgetV2;

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(final ViewChangeListener.ViewChangeEvent event) {
        super.enter(event);

        buildUi(getRole());
    }

    @Override
    protected void buildUi(Role role) {
        // Clearing first keeps a repeated enter from stacking a second widget under the first.
        removeAllComponents();

        PushPresetLayoutFactory layoutFactory = new PushPresetLayoutFactory(getRole(), this.getDravevanApi(),
                documentationProperties, getEventListenersRegister(),
                new PushPresetEntityProviderFactory(dravevanApi, DravevanUI.getCurrent().getDravevanUser().copy()),
                uiProperties, deviceVariableCoreService);

        // Previews are fetched for the current user's account before the widget exists, so set()
        // receives the full list in one call.
        Set<PushPresetPreviewProjectionDto> pushPresetPreviews = dravevanApi.getPushEndpoint()
                .getPushPresetPreviews(PushPresetPreviewListCommand.builder()
                                .principal(CommandExecutor.newInstance(DravevanUI.getCurrent().getDravevanUser().getAccount()))
                                .build(),
                        DravevanUI.getCurrent().getDravevanUser().copy());

        presetsWidgetV2 = new PresetsWidgetV2<>("Config push widget", getRole(), layoutFactory, dravevanApi, getEventListenersRegister());

        // build() runs before set(), so the previews are passed to an already built widget.
        presetsWidgetV2.build();

        // LinkedHashSet keeps the previews in the order the returned set iterates them.
        presetsWidgetV2.set(pushPresetPreviews.stream()
                .map(pushPresetPreviewDto -> new InitialPreview<>(pushPresetPreviewDto, pushPresetPreviewDto.getId()))
                .collect(Collectors.toCollection(LinkedHashSet::new)));

        add(presetsWidgetV2);

        getEventListenersRegister().addEventListener(presetsWidgetV2);

        setSizeFull();

        this.withMargin(new MarginInfo(true, false));

        // Loaded after the widget is built, filled and added, so the stored metadata applies to
        // the final widget.
        widgetMetadataAdapter.loadMetadata(presetsWidgetV2);
    }

    @Override
    public void detach() {
        super.detach();
        // Saved after super.detach(), using the widget from the most recent buildUi().
        widgetMetadataAdapter.saveMetadata(presetsWidgetV2);
    }
}

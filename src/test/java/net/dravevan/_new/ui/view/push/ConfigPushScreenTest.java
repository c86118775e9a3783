package net.dravevan._new.ui.view.push;

import static org.assertj.core.api.Assertions.assertThat;

import com.vaadin.data.provider.DataProvider;
import com.vaadin.data.provider.Query;
import com.vaadin.event.LayoutEvents;
import com.vaadin.shared.MouseEventDetails;
import com.vaadin.ui.Label;
import com.vaadin.ui.Window;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.dravevan._new.application.CommandExecutor;
import net.dravevan._new.application.ExecutorInfo;
import net.dravevan._new.application.push.adapter.web.vaadin.dto.OutputGroupDto;
import net.dravevan._new.application.push.adapter.web.vaadin.dto.PushPresetPreviewProjectionDto;
import net.dravevan._new.application.push.use_case.operation_start_custom.RunCustomPushCommand;
import net.dravevan._new.application.push.use_case.operation_start_custom.RunCustomPushUseCase;
import net.dravevan._new.application.push.use_case.preset_get.preview.PushPresetPreviewListCommand;
import net.dravevan.business.core.CoreApi;
import net.dravevan.business.core.specific.operation.push.PushOperation;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.credentials.cli_password.CliModeChangePasswordRepository;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.job.push.preset.PushPresetRepository;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;
import net.dravevan.data.schema.zone.ProxyType;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.ui.view.ProgramScreens;
import net.dravevan.ui.view.device.DeviceView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.data.domain.PageRequest;

import software.pritanor.core_api.shared.DeviceVendor;

/**
 * The config push screen of the running program, in the UI a browser gets from its servlet: a
 * preset is created, shown among the presets, given the OcNOS device stand-in as its target and
 * run; the embedded core pushes its command and the output lands in the database. The program is
 * set up by its wizard behind the licence check, which the licensing-server stand-in refuses; the
 * licensing server's approval of the added device is the test's input.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ConfigPushScreenTest extends ProgramScreens {

    @TempDir
    static Path home;

    @BeforeAll
    void startAndOpenTheUi() throws Exception {
        startWithTheDeviceStandInAndOpenTheUi(home, "admin", "secret");
    }

    @Test
    void aPresetIsCreatedShownGivenItsTargetAndRun() throws Exception {
        RepositoryProvider repos = program.getBean(RepositoryProvider.class);
        CliModeChangePasswordEntity enable = new CliModeChangePasswordEntity();
        enable.setUuid(UUID.randomUUID().toString());
        enable.setPassword("enable-secret");
        repos.lookup(CliModeChangePasswordRepository.class).save(enable);
        ZoneEntity zone = new ZoneEntity();
        zone.setUuid(UUID.randomUUID().toString());
        zone.setNumber("1");
        zone.setName("Default");
        zone.setDefault(true);
        zone.setProxyType(ProxyType.EMBEDDED);
        repos.lookup(ZoneRepository.class).save(zone);
        program.getBean(CoreApi.class).getOpManagement().createConnection(zone.getUuid());
        DeviceEntity added = new DeviceEntity("127.0.0.1", "edge router");
        added.setZone(zone);
        added.setTrackDefaultSchedule(true);
        DeviceEntity router = access(() -> api().getDeviceService().addDevice(added, user()));
        await(() -> repos.lookup(DeviceRepository.class).findByUuid(router.getUuid()).getVendor() == DeviceVendor.OCNOS);

        ConfigPushView view = open(ConfigPushView.VIEW);
        access(() -> {
            click(view, "Add preset");
            fill(view, "Name", "versions");
            fill(view, "Command(s):", "show version");
            click(view, "Save");
        });
        PushPresetPreviewProjectionDto preview = access(() -> api().getPushEndpoint().getPushPresetPreviews(
                PushPresetPreviewListCommand.builder().principal(CommandExecutor.newInstance(user().getAccount())).build(), user()))
                .stream().filter(listed -> "versions".equals(listed.getPushPresetName())).findFirst().orElseThrow();
        PushPresetEntity preset = repos.lookup(PushPresetRepository.class).findById(preview.getId()).orElseThrow();
        assertThat(preset.isRegular()).isTrue();
        // the preset is listed on the screen's home tab
        assertThat(access(() -> find(view, c -> c instanceof Label && "versions".equals(((Label) c).getValue())).isPresent())).isTrue();

        access(() -> {
            // a left click on the preset's preview opens its tab
            PushPresetPreviewWidget previewWidget = (PushPresetPreviewWidget) find(view, PushPresetPreviewWidget.class::isInstance).orElseThrow();
            MouseEventDetails left = new MouseEventDetails();
            left.setButton(MouseEventDetails.MouseButton.LEFT);
            previewWidget.getListeners(LayoutEvents.LayoutClickEvent.class).forEach(listener -> ((LayoutEvents.LayoutClickListener) listener)
                    .layoutClick(new LayoutEvents.LayoutClickEvent(previewWidget, left, previewWidget, null)));
            click(view, "Targets");
            Window targets = window(PushTargetsWindow.class);
            click(targets, "Add Target");
            Window add = window(AddTargetsWindow.class);
            GridWidget<?> devices = grid(add);
            selectFirstRow(devices);
            click(add, "Add");
        });

        access(() -> {
            new ArrayList<>(ui.getWindows()).forEach(Window::close);
            click(view, "Run now");
        });
        // the output groups the screen's result grid shows
        await(() -> access(() -> api().getPushEndpoint().countPushOutputGroups(preset.getId(), null, user())) == 1);
        OutputGroupDto output = access(() -> api().getPushEndpoint()
                .getPushOutputGroups(preset.getId(), null, PageRequest.of(0, 10), user()).get(0));
        assertThat(output.getOutput()).contains("OcNOS-SP");
        assertThat(output.getDevicesCount()).isEqualTo(1);

        // a custom push, as REST v3 starts it, is listed on the screen's custom push tab
        PushOperation custom = program.getBean(RunCustomPushUseCase.class).runCustomPush(RunCustomPushCommand.builder()
                .commands(List.of("show version")).deviceUuids(Set.of(router.getUuid())).build(), ExecutorInfo.apiCall()).get();
        await(() -> custom.getTerminated().get());
        ConfigPushView reopened = access(() -> {
            ui.getNavigator().navigateTo(DeviceView.VIEW);
            ui.getNavigator().navigateTo(ConfigPushView.VIEW);
            return (ConfigPushView) ui.getNavigator().getCurrentView();
        });
        assertThat(access(() -> find(reopened, CustomPushPreviewWidget.class::isInstance).isPresent())).isTrue();
    }

    // ---- driving the UI ----

    private Window window(Class<? extends Window> type) {
        return ui.getWindows().stream().filter(type::isInstance).filter(Window::isAttached).findFirst()
                .orElseThrow(() -> new AssertionError("no window " + type.getSimpleName()));
    }

    @SuppressWarnings("unchecked")
    private static <T> void selectFirstRow(GridWidget<T> grid) {
        T first = ((DataProvider<T, Object>) grid.getGrid().getDataProvider()).fetch(new Query<>()).findFirst().orElseThrow();
        grid.getGrid().select(first);
    }
}

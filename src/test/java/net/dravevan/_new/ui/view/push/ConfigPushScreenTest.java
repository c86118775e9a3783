package net.dravevan._new.ui.view.push;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;

import com.vaadin.data.HasValue;
import com.vaadin.data.provider.DataProvider;
import com.vaadin.data.provider.Query;
import com.vaadin.event.LayoutEvents;
import com.vaadin.server.VaadinService;
import com.vaadin.server.VaadinServlet;
import com.vaadin.server.VaadinSession;
import com.vaadin.shared.MouseEventDetails;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Label;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.dravevan._new.application.CommandExecutor;
import net.dravevan._new.application.ExecutorInfo;
import net.dravevan._new.application.push.adapter.web.vaadin.dto.OutputGroupDto;
import net.dravevan._new.application.push.adapter.web.vaadin.dto.PushPresetPreviewProjectionDto;
import net.dravevan._new.application.push.use_case.operation_start_custom.RunCustomPushCommand;
import net.dravevan._new.application.push.use_case.operation_start_custom.RunCustomPushUseCase;
import net.dravevan._new.application.push.use_case.preset_get.preview.PushPresetPreviewListCommand;
import net.dravevan._new.ui.DravevanUI;
import net.dravevan.business.core.CoreApi;
import net.dravevan.business.core.specific.operation.AbstractOperation;
import net.dravevan.business.core.specific.operation.push.PushOperation;
import net.dravevan.common.ui.components.CustomSpringVaadinServlet;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.data.database.config.HsqlConfig;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.credentials.cli_password.CliModeChangePasswordRepository;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.job.push.preset.PushPresetRepository;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.connector.ConnectorConfigEntity;
import net.dravevan.data.schema.connector.PortEntity;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.zone.ProxyType;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.dto.CreateScheduleDto;
import net.dravevan.dto.Periodicity;
import net.dravevan.dto.SchedulePeriodicityDto;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.service.pub.vaadin.VaadinScheduleService;
import net.dravevan.starter.springboot.Application;
import net.dravevan.system.bootstrap.boot.Boot;
import net.dravevan.system.bootstrap.boot.BootState;
import net.dravevan.system.bootstrap.wizard.Wizard;
import net.dravevan.system.bootstrap.wizard.event.WizardFinishedEvent;
import net.dravevan.system.bootstrap.wizard.step.AbstractWizardStep;
import net.dravevan.system.bootstrap.wizard.step.SavingLicenseKeyWizardStep;
import net.dravevan.system.state.StateManager;
import net.dravevan.system.state.states.LicenseKeyErrorState;
import net.dravevan.system.state.states.OkState;
import net.dravevan.ui.support.AuthenticationSupport;
import net.dravevan.ui.view.device.DeviceView;
import net.dravevan.ui.view.wizard.support.WizardDataStorage;
import net.dravevan.ui.widget.connector.ConnectorUtils;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.AdditionalAnswers;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.data.domain.PageRequest;

import software.pritanor.core_api.shared.ConnectorType;
import software.pritanor.core_api.shared.DeviceVendor;
import software.pritanor.dravevan.common.aaa.spi.data.Role;
import software.pritanor.dravevan.licensing.spi.LicensingClient;
import software.pritanor.dravevan.licensing.spi.event.LicenseKeyStateChangeEvent;
import software.pritanor.dravevan.licensing.spi.exception.LicensingException;
import software.pritanor.dravevan.licensing.spi.state.LicenseKeyState;
import software.pritanor.licensesing.api.dravevan.v3.DeviceUpdateResponse;
import software.pritanor.licensesing.api.dravevan.v3.DevicesAdditionRequest;
import software.pritanor.licensesing.api.dravevan.v3.DevicesAdditionResponse;

import stubs.device.DeviceStandIn;
import stubs.licensing.LicensingServerStandIn;

/**
 * The config push screen of the running program, in the UI a browser gets from its servlet: a
 * preset is created, shown among the presets, given the OcNOS device stand-in as its target and
 * run; the embedded core pushes its command and the output lands in the database. The program is
 * set up by its wizard behind the licence check, which the licensing-server stand-in refuses; the
 * licensing server's approval of the added device is the test's input.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ConfigPushScreenTest {

    @TempDir
    static Path home;

    private LicensingServerStandIn licensingServer;
    private DeviceStandIn device;
    private ConfigurableApplicationContext program;
    private VaadinSession session;
    private UI ui;

    @BeforeAll
    void startAndOpenTheUi() throws Exception {
        // as under java -jar, the program's classes run with their assertions off
        getClass().getClassLoader().setDefaultAssertionStatus(false);
        Path config = home.resolve("running-config.txt");
        try (InputStream in = getClass().getResourceAsStream("/device/ocnos-running-config.txt")) {
            Files.copy(in, config);
        }
        device = DeviceStandIn.builder().hostname("OcNOS").model("VM").username("admin").password("secret")
                .enablePassword("enable-secret").configFile(config).build();
        int sshPort = device.startSsh(0);
        licensingServer = LicensingServerStandIn.start(0, null);
        program = new SpringApplicationBuilder(Application.class)
                .resourceLoader(new PathMatchingResourcePatternResolver() {
                    @Override
                    public Resource[] getResources(final String locationPattern) throws IOException {
                        return Arrays.stream(super.getResources(locationPattern))
                                .filter(resource -> !resource.getDescription().contains("test-classes"))
                                .toArray(Resource[]::new);
                    }
                })
                .initializers(context -> context.getBeanFactory().addBeanPostProcessor(new BeanPostProcessor() {
                    @Override
                    public Object postProcessAfterInitialization(Object bean, String beanName) {
                        return bean instanceof LicensingClient ? approving((LicensingClient) bean) : bean;
                    }
                }))
                .run("--server.port=0",
                        "--dravevan.home=" + home,
                        "--dravevan.server.licensing.address=" + licensingServer.getAddress(),
                        "--dravevan.server.core.listener-disabled=true");
        Boot boot = program.getBean(Boot.class);
        await(() -> boot.getState() == BootState.FINISHED);
        runTheWizard(sshPort);

        // a browser's first two requests: the page, then the UI's first state
        String base = "http://127.0.0.1:" + program.getEnvironment().getProperty("local.server.port");
        send(HttpClient.newHttpClient(), HttpRequest.newBuilder(URI.create(base + "/")).GET());
        AtomicReference<VaadinSession> created = new AtomicReference<>();
        Method getService = VaadinServlet.class.getDeclaredMethod("getService");
        getService.setAccessible(true);
        ((VaadinService) getService.invoke(program.getBean(CustomSpringVaadinServlet.class)))
                .addSessionInitListener(event -> created.set(event.getSession()));
        HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        Matcher appId = Pattern.compile("id=\"(ROOT-\\d+)\"").matcher(send(browser, HttpRequest.newBuilder(URI.create(base + "/")).GET()));
        assertThat(appId.find()).isTrue();
        send(browser, HttpRequest.newBuilder(URI.create(base + "/?v-browserDetails=1&theme=dravevan"
                + "&v-appId=" + appId.group(1) + "&v-wn=" + appId.group(1)
                + "&v-loc=" + URLEncoder.encode(base + "/", StandardCharsets.UTF_8)))
                .POST(HttpRequest.BodyPublishers.noBody()));
        session = created.get();
        ui = access(() -> session.getUIs().iterator().next());
        assertThat(access(() -> program.getBean(AuthenticationSupport.class).login("admin", "admin-password", "127.0.0.1"))).isTrue();
    }

    @AfterAll
    void stop() throws IOException {
        if (program != null) {
            program.close();
        }
        licensingServer.close();
        device.close();
    }

    /**
     * Behind the licence check, the licensing server approves each added device and its update.
     */
    private static LicensingClient approving(LicensingClient client) {
        LicensingClient answers = mock(LicensingClient.class, AdditionalAnswers.delegatesTo(client));
        try {
            doAnswer(call -> DevicesAdditionResponse.builder()
                    .zones(call.<Collection<DevicesAdditionRequest.Zone>>getArgument(1).stream()
                            .map(zone -> DevicesAdditionResponse.Zone.builder()
                                    .uuid(zone.getZoneUuid())
                                    .approvedDevices(zone.getAddresses().stream()
                                            .map(address -> new DevicesAdditionResponse.Device(UUID.randomUUID().toString(), address))
                                            .collect(Collectors.toSet()))
                                    .build())
                            .collect(Collectors.toSet()))
                    .build())
                    .when(answers).deviceAddition(any(), any());
            doAnswer(call -> DeviceUpdateResponse.builder().build()).when(answers).deviceUpdate(any(), any(), any(), any());
        } catch (LicensingException e) {
            throw new IllegalStateException(e);
        }
        return answers;
    }

    /**
     * What the wizard's screens collect, with the SSH connector on the device stand-in's port; the
     * licensing server refuses the key, so the wizard is run on from the step after its licence
     * check, and the refusal that follows is answered as the test's input.
     */
    private void runTheWizard(int sshPort) throws Exception {
        Wizard wizard = program.getBean(Wizard.class);
        WizardDataStorage data = wizard.getDataStorage();
        data.setEulaConfirmed(true);
        data.setSystemAccount(new SystemAccountEntity("admin", "admin-password", Role.ADMINISTRATOR));
        data.setDatabaseConfig(new HsqlConfig(program.getEnvironment().getProperty("hsql.path.default"), "encryption-key"));
        DeviceCredentialEntity credential = new DeviceCredentialEntity();
        credential.setUsername("admin");
        credential.setPassword("secret");
        data.addDeviceCredentialToDataStorage(credential);
        ScheduleEntity schedule = program.getBean(VaadinScheduleService.class)
                .convertCreateScheduleDto(new CreateScheduleDto(new SchedulePeriodicityDto(Periodicity.DAILY, -1, -1, 3, 0)));
        schedule.setIsDefault(Boolean.TRUE);
        data.addScheduleToDataStorage(schedule);
        ConnectorConfigEntity ssh = ConnectorUtils.getDefaultConfig(ConnectorType.SSH);
        ssh.setPorts(Set.of(new PortEntity(sshPort)));
        data.setConnectorConfigs(List.of(ssh, ConnectorUtils.getDefaultConfig(ConnectorType.TELNET)));
        data.setLicenseKey("licence-key");
        wizard.completeWizard();
        await(wizard::isFailed);

        Map<Object, Object> context = new HashMap<>();
        context.put("license-key", "licence-key");
        program.getBeansOfType(AbstractWizardStep.class).values().forEach(step -> step.setContext(context));
        program.getBean(SavingLicenseKeyWizardStep.class).run();
        program.publishEvent(new WizardFinishedEvent());

        StateManager stateManager = program.getBean(StateManager.class);
        await(() -> stateManager.getHighestPrecedenceState() instanceof LicenseKeyErrorState);
        program.publishEvent(new LicenseKeyStateChangeEvent(LicenseKeyState.OK));
        await(() -> stateManager.getHighestPrecedenceState() instanceof OkState);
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

        ConfigPushView view = access(() -> {
            ui.getNavigator().navigateTo(ConfigPushView.VIEW);
            return (ConfigPushView) ui.getNavigator().getCurrentView();
        });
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
            GridWidget<?> devices = (GridWidget<?>) search(add, GridWidget.class::isInstance).orElseThrow();
            select(devices);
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
        await(() -> ((AbstractOperation) custom).getTerminated().get());
        ConfigPushView reopened = access(() -> {
            ui.getNavigator().navigateTo(DeviceView.VIEW);
            ui.getNavigator().navigateTo(ConfigPushView.VIEW);
            return (ConfigPushView) ui.getNavigator().getCurrentView();
        });
        assertThat(access(() -> find(reopened, CustomPushPreviewWidget.class::isInstance).isPresent())).isTrue();
    }

    // ---- driving the UI ----

    private DravevanApi api() {
        return program.getBean(DravevanApi.class);
    }

    private net.dravevan.data.DravevanUser user() {
        return ((DravevanUI) ui).getDravevanUser().copy();
    }

    /**
     * Runs in the session's lock with the UI current, as a request does.
     */
    private <T> T access(Callable<T> task) {
        AtomicReference<T> result = new AtomicReference<>();
        session.accessSynchronously(() -> {
            UI.setCurrent(ui);
            try {
                result.set(task.call());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return result.get();
    }

    private void access(Runnable task) {
        access(() -> {
            task.run();
            return null;
        });
    }

    private Window window(Class<? extends Window> type) {
        return ui.getWindows().stream().filter(type::isInstance).filter(Window::isAttached).findFirst()
                .orElseThrow(() -> new AssertionError("no window " + type.getSimpleName()));
    }

    @SuppressWarnings("unchecked")
    private static <T> void select(GridWidget<T> grid) {
        T first = ((DataProvider<T, Object>) grid.getGrid().getDataProvider()).fetch(new Query<>()).findFirst().orElseThrow();
        grid.getGrid().select(first);
    }

    private void click(Component root, String caption) {
        Button button = (Button) find(root, c -> c instanceof Button && caption.equals(c.getCaption()) && c.isVisible())
                .orElseThrow(() -> new AssertionError("no button " + caption));
        assertThat(button.isEnabled()).as("%s enabled", caption).isTrue();
        button.click();
    }

    @SuppressWarnings("unchecked")
    private void fill(Component root, String caption, Object value) {
        ((HasValue<Object>) find(root, c -> c instanceof HasValue && caption.equals(c.getCaption()) && c.isVisible())
                .orElseThrow(() -> new AssertionError("no field " + caption))).setValue(value);
    }

    /**
     * Looks in the component's tree, then in the UI's windows.
     */
    private Optional<Component> find(Component root, Predicate<Component> match) {
        List<Component> roots = new ArrayList<>();
        roots.add(root);
        roots.addAll(ui.getWindows());
        return roots.stream().map(each -> search(each, match)).flatMap(Optional::stream).findFirst();
    }

    private static Optional<Component> search(Component component, Predicate<Component> match) {
        if (match.test(component)) {
            return Optional.of(component);
        }
        if (component instanceof HasComponents) {
            for (Component child : (HasComponents) component) {
                Optional<Component> found = search(child, match);
                if (found.isPresent()) {
                    return found;
                }
            }
        }
        return Optional.empty();
    }

    private static String send(HttpClient client, HttpRequest.Builder request) throws Exception {
        HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
        assertThat(response.statusCode()).isEqualTo(200);
        return response.body();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 120 && !condition.getAsBoolean(); i++) {
            Thread.sleep(500);
        }
        assertThat(condition.getAsBoolean()).isTrue();
    }
}

package net.dravevan.ui.view;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doNothing;
import static org.mockito.Mockito.mock;

import com.vaadin.data.HasValue;
import com.vaadin.data.provider.DataProvider;
import com.vaadin.data.provider.Query;
import com.vaadin.navigator.View;
import com.vaadin.server.VaadinService;
import com.vaadin.server.VaadinServlet;
import com.vaadin.server.VaadinSession;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.UI;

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
import java.util.HashSet;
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
import java.util.stream.Stream;

import net.dravevan._new.ui.DravevanUI;
import net.dravevan.common.ui.components.CustomSpringVaadinServlet;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.database.config.HsqlConfig;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.connector.ConnectorConfigEntity;
import net.dravevan.data.schema.connector.PortEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.dto.CreateScheduleDto;
import net.dravevan.dto.Periodicity;
import net.dravevan.dto.SchedulePeriodicityDto;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.service.pub.vaadin.VaadinScheduleService;
import net.dravevan.starter.springboot.Application;
import net.dravevan.system.Dravevan;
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
import net.dravevan.ui.view.wizard.support.WizardDataStorage;
import net.dravevan.ui.widget.connector.ConnectorUtils;

import org.junit.jupiter.api.AfterAll;
import org.mockito.AdditionalAnswers;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;

import software.pritanor.core_api.shared.ConnectorType;
import software.pritanor.dravevan.common.aaa.spi.data.Role;
import software.pritanor.dravevan.licensing.spi.LicensingClient;
import software.pritanor.dravevan.licensing.spi.event.LicenseKeyStateChangeEvent;
import software.pritanor.dravevan.licensing.spi.exception.LicensingException;
import software.pritanor.dravevan.licensing.spi.state.LicenseKeyState;
import software.pritanor.licensesing.api.dravevan.v3.DeviceUpdateResponse;
import software.pritanor.licensesing.api.dravevan.v3.DevicesAdditionRequest;
import software.pritanor.licensesing.api.dravevan.v3.DevicesAdditionResponse;
import software.pritanor.licensesing.api.dravevan.v3.ZoneRemovalResponse;
import software.pritanor.licensesing.api.dravevan.v4.ZoneAdditionResponse;
import software.pritanor.licensesing.api.dravevan.v4.ZoneUpdateResponse;

import stubs.device.DeviceStandIn;
import stubs.licensing.LicensingServerStandIn;

/**
 * The whole program as its main method starts it, for the tests: on a data folder of the test's
 * own and with the licensing-server stand-in, which refuses every key. The screen tests that extend
 * it set the program up by its wizard behind the licence check, open the UI a browser gets from the
 * program's servlet, and drive its screens through their own components.
 */
public abstract class ProgramScreens {

    public static final String LICENSE_KEY = "licence-key";

    protected LicensingServerStandIn licensingServer;
    protected DeviceStandIn deviceStandIn;
    protected ConfigurableApplicationContext program;
    protected VaadinSession session;
    protected UI ui;

    /**
     * The program's component scans see its own classes only, not the configurations that tests
     * keep in the same packages.
     */
    public static ConfigurableApplicationContext start(final Path home, final String licensingAddress, final String... settings) {
        return start(new SpringApplicationBuilder(Application.class), home, licensingAddress, settings);
    }

    /**
     * Behind the licence check, the licensing server's answers to zone and device changes are the
     * test's input: it approves each of them. Everything else goes to the licensing-server stand-in.
     */
    private static ConfigurableApplicationContext startApprovingZonesAndDevices(final Path home, final String licensingAddress,
            final String... settings) {
        return start(new SpringApplicationBuilder(Application.class)
                .initializers(context -> context.getBeanFactory().addBeanPostProcessor(new BeanPostProcessor() {
                    @Override
                    public Object postProcessAfterInitialization(final Object bean, final String beanName) {
                        return bean instanceof LicensingClient ? approving((LicensingClient) bean) : bean;
                    }
                })), home, licensingAddress, settings);
    }

    private static ConfigurableApplicationContext start(final SpringApplicationBuilder builder, final Path home,
            final String licensingAddress, final String... settings) {
        ResourcePatternResolver mainClassesOnly = new PathMatchingResourcePatternResolver() {
            @Override
            public Resource[] getResources(final String locationPattern) throws IOException {
                return Arrays.stream(super.getResources(locationPattern))
                        .filter(resource -> !resource.getDescription().contains("test-classes"))
                        .toArray(Resource[]::new);
            }
        };
        return builder
                .resourceLoader(mainClassesOnly)
                .run(Stream.concat(Stream.of("--server.port=0",
                        "--logging.config=classpath:logback-program.xml",
                        "--dravevan.home=" + home,
                        "--dravevan.server.licensing.address=" + licensingAddress,
                        "--dravevan.server.core.listener-disabled=true"), Arrays.stream(settings)).toArray(String[]::new));
    }

    private static LicensingClient approving(final LicensingClient client) {
        LicensingClient answers = mock(LicensingClient.class, AdditionalAnswers.delegatesTo(client));
        try {
            doAnswer(call -> ZoneAdditionResponse.builder().zoneUuid(UUID.randomUUID().toString()).build())
                    .when(answers).zoneAddition(any(), any(), any(), any());
            doAnswer(call -> ZoneUpdateResponse.builder().build()).when(answers).zoneUpdate(any(), any(), any(), any(), any());
            doAnswer(call -> ZoneRemovalResponse.builder().build()).when(answers).zoneRemoval(any(), any(), any());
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
            doNothing().when(answers).deviceRemoval(any(), any());
        } catch (LicensingException e) {
            throw new IllegalStateException(e);
        }
        return answers;
    }

    /**
     * The program, with the given settings, and the OcNOS device stand-in, set up by its wizard with
     * the SSH connector on the stand-in's port and the given device credential, and a browser tab of
     * its UI, logged in.
     */
    protected void startWithTheDeviceStandInAndOpenTheUi(final Path home, final String username, final String password,
            final String... settings) throws Exception {
        // as under java -jar, the program's classes run with their assertions off
        getClass().getClassLoader().setDefaultAssertionStatus(false);
        Path configFile = home.resolve("running-config.txt");
        try (InputStream config = getClass().getResourceAsStream("/device/ocnos-running-config.txt")) {
            Files.copy(config, configFile);
        }
        deviceStandIn = DeviceStandIn.builder()
                .hostname("OcNOS").model("VM").username("admin").password("secret").enablePassword("enable-secret")
                .configFile(configFile).build();
        licensingServer = LicensingServerStandIn.start(0, null);
        program = startApprovingZonesAndDevices(home, licensingServer.getAddress(), settings);
        ConnectorConfigEntity ssh = ConnectorUtils.getDefaultConfig(ConnectorType.SSH);
        ssh.setPorts(new HashSet<>(Set.of(new PortEntity(deviceStandIn.startSsh(0)))));
        setUpByTheWizard(username, password, List.of(ssh, ConnectorUtils.getDefaultConfig(ConnectorType.TELNET)));
        openTheUiAndLogIn();
    }

    @AfterAll
    protected void stop() throws IOException {
        if (program != null) {
            program.close();
        }
        if (deviceStandIn != null) {
            deviceStandIn.close();
        }
        if (licensingServer != null) {
            licensingServer.close();
        }
    }

    // ---- the setup wizard ----

    /**
     * What the wizard's screens collect: the admin account, HSQL, the given device credential, a
     * daily default schedule, the given connectors and the licence key.
     */
    public static WizardDataStorage fillTheWizard(final ConfigurableApplicationContext program, final String username,
            final String password, final List<ConnectorConfigEntity> connectors) throws Exception {
        WizardDataStorage data = program.getBean(Wizard.class).getDataStorage();
        data.setEulaConfirmed(true);
        data.setSystemAccount(new SystemAccountEntity("admin", "admin-password", Role.ADMINISTRATOR));
        data.setDatabaseConfig(new HsqlConfig(program.getEnvironment().getProperty("hsql.path.default"), "encryption-key"));
        DeviceCredentialEntity credential = new DeviceCredentialEntity();
        credential.setUsername(username);
        credential.setPassword(password);
        data.addDeviceCredentialToDataStorage(credential);
        ScheduleEntity schedule = program.getBean(VaadinScheduleService.class)
                .convertCreateScheduleDto(new CreateScheduleDto(new SchedulePeriodicityDto(Periodicity.DAILY, -1, -1, 3, 0)));
        schedule.setIsDefault(Boolean.TRUE);
        data.addScheduleToDataStorage(schedule);
        data.setConnectorConfigs(connectors);
        data.setLicenseKey(LICENSE_KEY);
        return data;
    }

    /**
     * The licensing server refuses the key, so the wizard fails at its licence check; it is run on
     * from the step after it, which sets up the database and writes the config file.
     */
    public static void completeTheWizardBehindTheLicenceCheck(final ConfigurableApplicationContext program) throws Exception {
        Wizard wizard = program.getBean(Wizard.class);
        wizard.completeWizard();
        await(wizard::isFailed);
        runOnFromTheLicenceCheck(program);
    }

    /** The wizard's steps after its licence check, with what that check leaves when it passes. */
    public static void runOnFromTheLicenceCheck(final ConfigurableApplicationContext program) throws Exception {
        Map<Object, Object> context = new HashMap<>();
        context.put("license-key", LICENSE_KEY);
        program.getBeansOfType(AbstractWizardStep.class).values().forEach(step -> step.setContext(context));
        program.getBean(SavingLicenseKeyWizardStep.class).run();
    }

    /**
     * The program set up by its wizard behind the licence check. The licence sync that follows the
     * finished wizard is refused, and the licence error screen takes over; the screens are tried
     * behind that check, with its answer given as the test's input.
     */
    private void setUpByTheWizard(final String username, final String password, final List<ConnectorConfigEntity> connectors)
            throws Exception {
        Boot boot = program.getBean(Boot.class);
        await(() -> boot.getState() == BootState.FINISHED);
        fillTheWizard(program, username, password, connectors);
        completeTheWizardBehindTheLicenceCheck(program);
        // what the wizard announces when its chain has run through
        program.publishEvent(new WizardFinishedEvent());

        StateManager stateManager = program.getBean(StateManager.class);
        await(() -> stateManager.getHighestPrecedenceState() instanceof LicenseKeyErrorState);
        program.publishEvent(new LicenseKeyStateChangeEvent(LicenseKeyState.OK));
        await(() -> stateManager.getHighestPrecedenceState() instanceof OkState);
    }

    /**
     * The program started anew on its data folder, as a restart starts it. Its boot stops at the
     * licence check, which the licensing server refuses; it is run on from there with what that check
     * leaves when it passes, and the refused licence sync that follows is answered as above.
     */
    protected void restartBehindTheLicenceCheck(final Path home, final String... settings) throws Exception {
        program.close();
        program = startApprovingZonesAndDevices(home, licensingServer.getAddress(), settings);
        Boot boot = program.getBean(Boot.class);
        await(() -> boot.getState() == BootState.ERROR);
        boot.getContext().put("license-key", LICENSE_KEY);
        boot.getCurrent().resolve();
        boot.boot();
        await(() -> boot.getState() == BootState.FINISHED && program.getBean(OkState.class).isActive()
                && program.getBean(Dravevan.class).getLicenseKeyState() == LicenseKeyState.NOT_FOUND);
        StateManager stateManager = program.getBean(StateManager.class);
        program.publishEvent(new LicenseKeyStateChangeEvent(LicenseKeyState.OK));
        await(() -> stateManager.getHighestPrecedenceState() instanceof OkState);
    }

    /**
     * A browser's first two requests, the page and then the UI's first state, create the UI; its
     * user logs in as the wizard's admin.
     */
    private void openTheUiAndLogIn() throws Exception {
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

    // ---- driving the UI ----

    protected DravevanApi api() {
        return program.getBean(DravevanApi.class);
    }

    protected DravevanUser user() {
        return ((DravevanUI) ui).getDravevanUser().copy();
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V open(final String viewName) {
        return access(() -> {
            ui.getNavigator().navigateTo(viewName);
            return (V) ui.getNavigator().getCurrentView();
        });
    }

    /**
     * Runs in the session's lock with the UI current, as a request does; tasks that other threads
     * handed to the UI run when the lock is let go.
     */
    protected <T> T access(final Callable<T> task) {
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

    protected void access(final Runnable task) {
        access(() -> {
            task.run();
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    protected <T> GridWidget<T> grid(final Component root) {
        return (GridWidget<T>) find(root, GridWidget.class::isInstance).orElseThrow(() -> new AssertionError("no grid"));
    }

    @SuppressWarnings("unchecked")
    protected static <T> List<T> rows(final GridWidget<T> grid) {
        return ((DataProvider<T, Object>) grid.getGrid().getDataProvider()).fetch(new Query<>()).collect(Collectors.toList());
    }

    protected void click(final Component root, final String caption) {
        Button button = (Button) find(root, c -> c instanceof Button && caption.equals(c.getCaption()))
                .orElseThrow(() -> new AssertionError("no button " + caption));
        assertThat(button.isEnabled()).as("%s enabled", caption).isTrue();
        button.click();
    }

    @SuppressWarnings("unchecked")
    protected void fill(final Component root, final String caption, final Object value) {
        ((HasValue<Object>) find(root, c -> c instanceof HasValue && caption.equals(c.getCaption()))
                .orElseThrow(() -> new AssertionError("no field " + caption))).setValue(value);
    }

    /**
     * Looks in the component's visible tree, then in the UI's windows.
     */
    protected Optional<Component> find(final Component root, final Predicate<Component> match) {
        List<Component> roots = new ArrayList<>();
        roots.add(root);
        roots.addAll(ui.getWindows());
        return roots.stream().flatMap(each -> findAll(each, match).stream()).map(Component.class::cast).findFirst();
    }

    @SuppressWarnings("unchecked")
    protected static <T> List<T> findAll(final Component component, final Predicate<Component> match) {
        List<T> found = new ArrayList<>();
        if (component.isVisible()) {
            if (match.test(component)) {
                found.add((T) component);
            }
            if (component instanceof HasComponents) {
                for (Component child : (HasComponents) component) {
                    found.addAll(findAll(child, match));
                }
            }
        }
        return found;
    }

    private static String send(final HttpClient client, final HttpRequest.Builder request) throws Exception {
        HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
        assertThat(response.statusCode()).isEqualTo(200);
        return response.body();
    }

    public static void await(final BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 120 && !condition.getAsBoolean(); i++) {
            Thread.sleep(500);
        }
        assertThat(condition.getAsBoolean()).isTrue();
    }
}

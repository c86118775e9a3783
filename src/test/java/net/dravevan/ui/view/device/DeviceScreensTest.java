package net.dravevan.ui.view.device;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doNothing;
import static org.mockito.Mockito.mock;

import com.vaadin.data.HasValue;
import com.vaadin.data.provider.DataProvider;
import com.vaadin.data.provider.Query;
import com.vaadin.navigator.View;
import com.vaadin.shared.MouseEventDetails;
import com.vaadin.event.MouseEvents;
import com.vaadin.server.AbstractClientConnector;
import com.vaadin.server.VaadinService;
import com.vaadin.server.VaadinServlet;
import com.vaadin.server.VaadinSession;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.RadioButtonGroup;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Window;
import com.vaadin.ui.UI;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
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
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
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

import net.dravevan.common.ui.components.CustomSpringVaadinServlet;
import net.dravevan._new.ui.DravevanUI;
import net.dravevan._new.ui.view._import.basic.BasicImportView;
import net.dravevan._new.ui.view.backup.BackupView;
import net.dravevan._new.ui.view.config_search.ConfigSearchView;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.data.DeviceState;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.database.config.HsqlConfig;
import net.dravevan.data.repository.device.DeviceProjection;
import net.dravevan.data.repository.device.device_history_job.DeviceHistoryJobRepository;
import net.dravevan.data.schema.comment.CommentEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.device.DeviceJobStatus;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.data.schema.zone.ProxyType;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.service.zone.dto.ZoneFilter;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.backup.BackupRepository;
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
import net.dravevan.ui.view.CredentialsView;
import net.dravevan.ui.view.DeviceTagsView;
import net.dravevan.ui.view.NotificationsView;
import net.dravevan.ui.view.ScheduleView;
import net.dravevan.ui.view.ZonesView;
import net.dravevan.ui.view.wizard.support.WizardDataStorage;
import net.dravevan.ui.widget.connector.ConnectorUtils;
import net.dravevan.ui.widget.lazy_rows.LazyRow;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.AdditionalAnswers;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.data.domain.PageRequest;

import software.pritanor.core_api.shared.ConnectorType;
import software.pritanor.dravevan.common.aaa.spi.data.Role;
import software.pritanor.dravevan.licensing.spi.LicensingClient;
import software.pritanor.dravevan.licensing.spi.event.LicenseKeyStateChangeEvent;
import software.pritanor.dravevan.licensing.spi.exception.LicensingException;
import software.pritanor.dravevan.licensing.spi.state.LicenseKeyState;

import software.pritanor.licensesing.api.dravevan.v3.DevicesAdditionRequest;
import software.pritanor.licensesing.api.dravevan.v3.DeviceUpdateResponse;
import software.pritanor.licensesing.api.dravevan.v3.DevicesAdditionResponse;
import software.pritanor.licensesing.api.dravevan.v3.ZoneRemovalResponse;
import software.pritanor.licensesing.api.dravevan.v4.ZoneAdditionResponse;
import software.pritanor.licensesing.api.dravevan.v4.ZoneUpdateResponse;

import stubs.device.DeviceStandIn;
import stubs.licensing.LicensingServerStandIn;

/**
 * The device, tag, zone, backup, config search, import, schedule, credential and notification
 * screens of the running program, in the UI a browser gets from its servlet: the program is started
 * as its main method starts it, set up by its wizard (run on behind the licence check, which the
 * licensing-server stand-in refuses), a browser's first two requests create the UI, and each screen
 * is opened through the UI's navigator and driven through its own components.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DeviceScreensTest {

    @TempDir
    static Path home;

    private LicensingServerStandIn licensingServer;
    private DeviceStandIn deviceStandIn;
    private ConfigurableApplicationContext program;
    private VaadinSession session;
    private UI ui;

    @BeforeAll
    void startAndOpenTheUi() throws Exception {
        // as under java -jar, the program's classes run with their assertions off
        getClass().getClassLoader().setDefaultAssertionStatus(false);
        licensingServer = LicensingServerStandIn.start(0, null);
        Path configFile = home.resolve("running-config.txt");
        try (InputStream config = getClass().getResourceAsStream("/device/ocnos-running-config.txt")) {
            Files.copy(config, configFile);
        }
        deviceStandIn = DeviceStandIn.builder()
                .hostname("OcNOS").model("VM").username("admin").password("secret").enablePassword("enable-secret")
                .configFile(configFile).build();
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
        runTheWizard();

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
        deviceStandIn.close();
        licensingServer.close();
    }

    /**
     * Behind the licence check, the licensing server's answers to zone and device changes are the
     * test's input: it approves each of them. Everything else goes to the licensing-server stand-in.
     */
    private static LicensingClient approving(LicensingClient client) {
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
     * What the wizard's screens collect; the licensing server refuses the key, so the wizard is run
     * on from the step after its licence check, which sets up the database.
     */
    private void runTheWizard() throws Exception {
        Wizard wizard = program.getBean(Wizard.class);
        WizardDataStorage data = wizard.getDataStorage();
        data.setEulaConfirmed(true);
        data.setSystemAccount(new SystemAccountEntity("admin", "admin-password", Role.ADMINISTRATOR));
        data.setDatabaseConfig(new HsqlConfig(program.getEnvironment().getProperty("hsql.path.default"), "encryption-key"));
        DeviceCredentialEntity credential = new DeviceCredentialEntity();
        credential.setUsername("backup");
        credential.setPassword("backup-password");
        data.addDeviceCredentialToDataStorage(credential);
        ScheduleEntity schedule = program.getBean(VaadinScheduleService.class)
                .convertCreateScheduleDto(new CreateScheduleDto(new SchedulePeriodicityDto(Periodicity.DAILY, -1, -1, 3, 0)));
        schedule.setIsDefault(Boolean.TRUE);
        data.addScheduleToDataStorage(schedule);
        // the SSH connector on the device stand-in's port
        ConnectorConfigEntity ssh = ConnectorUtils.getDefaultConfig(ConnectorType.SSH);
        ssh.setPorts(new HashSet<>(Set.of(new PortEntity(deviceStandIn.startSsh(0)))));
        data.setConnectorConfigs(List.of(ssh, ConnectorUtils.getDefaultConfig(ConnectorType.TELNET)));
        data.setLicenseKey("licence-key");
        wizard.completeWizard();
        await(wizard::isFailed);

        Map<Object, Object> context = new HashMap<>();
        context.put("license-key", "licence-key");
        program.getBeansOfType(AbstractWizardStep.class).values().forEach(step -> step.setContext(context));
        program.getBean(SavingLicenseKeyWizardStep.class).run();
        // what the wizard announces when its chain has run through
        program.publishEvent(new WizardFinishedEvent());

        // The licence sync that follows is refused, and the licence error screen takes over; the
        // screens are tried behind that check, with its answer given as the test's input.
        StateManager stateManager = program.getBean(StateManager.class);
        await(() -> stateManager.getHighestPrecedenceState() instanceof LicenseKeyErrorState);
        program.publishEvent(new LicenseKeyStateChangeEvent(LicenseKeyState.OK));
        await(() -> stateManager.getHighestPrecedenceState() instanceof OkState);
    }

    /**
     * Zones: add an embedded and a remote-core zone, show the remote one's access key, edit and
     * delete it.
     */
    @Test
    @Order(1)
    void zonesScreenAddsShowsTheAccessKeyEditsAndDeletesZones() throws Exception {
        ZonesView view = open(ZonesView.VIEW);
        access(() -> {
            addZone(view, "Local", "1", ProxyType.EMBEDDED);
            addZone(view, "Branch", "2", ProxyType.REMOTE_CORE);
            click(view, "Expand all");
        });
        assertThat(access(() -> api().getZoneService().countZones(ZoneFilter.builder().build(), user()))).isEqualTo(2L);

        access(() -> {
            Component branch = row(view, "Branch");
            click(branch, "Show");
            Label accessKey = (Label) find(branch, c -> c.getStyleName().contains("word-break-all")).orElseThrow();
            assertThat(accessKey.getValue()).isNotBlank();

            click(branch, "Edit zone");
            fill(ui.getWindows().iterator().next(), "Description", "branch office");
            click(ui.getWindows().iterator().next(), "Save");
        });
        assertThat(access(() -> zone("Branch").getDescription())).isEqualTo("branch office");

        access(() -> {
            Component branch = row(view, "Branch");
            click(branch, "Delete zone");
            click(branch, "Delete");
        });
        assertThat(access(() -> api().getZoneService().getZones(ZoneFilter.builder().build(), user())))
                .extracting(ZoneEntity::getName).containsExactly("Local");
    }

    /**
     * Schedules: add a daily one, make it the default, and remove the one it replaced.
     */
    @Test
    @Order(5)
    void schedulesScreenAddsMakesDefaultAndRemovesSchedules() throws Exception {
        ScheduleView view = open(ScheduleView.VIEW);
        GridWidget<ScheduleEntity> grid = access(() -> grid(view));
        ScheduleEntity wizardDefault = access(() -> rows(grid).get(0));
        access(() -> {
            click(view, "Add");
            ((RadioButtonGroup<String>) find(view, RadioButtonGroup.class::isInstance).orElseThrow()).setValue("Daily");
            fill(view, "Select hour", 4);
            fill(view, "Select minute", 30);
            click(view, "Save");
        });
        ScheduleEntity added = access(() -> rows(grid).stream().filter(row -> !row.equals(wizardDefault)).findFirst().orElseThrow());

        access(() -> {
            grid.getGrid().select(added);
            click(view, "Make default");
            click(view, "Confirm");
        });
        assertThat(access(() -> api().getScheduleService().getSchedules()))
                .filteredOn(ScheduleEntity::getIsDefault).containsExactly(added);

        access(() -> {
            grid.getGrid().select(rows(grid).stream().filter(row -> row.getId().equals(wizardDefault.getId())).findFirst().orElseThrow());
            click(view, "Remove");
            click(view, "Confirm");
        });
        assertThat(access(() -> api().getScheduleService().getSchedules())).containsExactly(added);
    }

    /**
     * Backups: the backup the devices screen took of the device stand-in is shown.
     */
    @Test
    @Order(6)
    void backupsScreenShowsTheDevicesBackup() throws Exception {
        BackupView view = open(BackupView.VIEW);
        access(() -> {
            List<GridWidget<Object>> grids = findAll(view, GridWidget.class::isInstance);
            GridWidget<Object> devices = grids.get(0);
            GridWidget<Object> backups = grids.get(1);
            devices.getGrid().select(rows(devices).stream()
                    .filter(device -> "127.0.0.1".equals(((DeviceEntity) device).getAddress())).findFirst().orElseThrow());
            backups.getGrid().select(rows(backups).get(0));
            click(view, "View");
            Label preview = (Label) find(ui.getWindows().iterator().next(), Label.class::isInstance).orElseThrow();
            assertThat(preview.getValue()).contains("hostname OcNOS").contains("interface eth1");
            new ArrayList<>(ui.getWindows()).forEach(Window::close);
        });
    }

    /**
     * Config search: a text of the device's current configuration is found.
     */
    @Test
    @Order(7)
    void configSearchScreenFindsTheTextInTheDevicesConfiguration() throws Exception {
        ConfigSearchView view = open(ConfigSearchView.VIEW);
        access(() -> {
            ((TextField) find(view, c -> c instanceof TextField && ((TextField) c).getMaxLength() == 2048).orElseThrow()).setValue("eth1");
            click(view, "Search");
        });
        await(() -> access(() -> !findAll(view, c -> c instanceof Label && String.valueOf(((Label) c).getValue()).contains("interface eth1")).isEmpty()));
    }

    /**
     * Basic import: an address list becomes devices of the chosen zone.
     */
    @Test
    @Order(8)
    void basicImportScreenAddsTheDevicesOfAnAddressList() throws Exception {
        BasicImportView view = open(BasicImportView.VIEW);
        long before = access(() -> api().getDeviceService().countDevices());
        access(() -> {
            Component addressList = find(view, c -> "Address list import".equals(c.getCaption())).orElseThrow();
            fill(addressList, "Addresses", "127.0.0.3, 127.0.0.4");
            fill(addressList, "Select Zone to add devices to", zone("Local"));
            click(addressList, "Import devices");
        });
        await(() -> access(() -> api().getDeviceService().countDevices()) == before + 2);
    }

    /**
     * Notifications: the email settings are saved, and their test sends a mail through the SMTP
     * server .ci/run starts on 127.0.0.1:2525.
     */
    @Test
    @Order(9)
    void notificationsScreenSavesTheEmailSettingsAndSendsATestMail() throws Exception {
        NotificationsView view = open(NotificationsView.VIEW);
        String recipient = "screens-" + UUID.randomUUID() + "@example.net";
        Panel email = access(() -> (Panel) find(view, c -> "Email settings".equals(c.getCaption())).orElseThrow());
        access(() -> openStackPanel(email));
        access(() -> {
            fill(email, "Enable email", true);
            fill(email, "Email server address", "127.0.0.1");
            fill(email, "Email server port", "2525");
            fill(email, "From address", "dravevan@example.net");
            fill(email, "To address", recipient);
            click(email, "Save");
        });
        assertThat(access(() -> api().getNotificationService().getEmailConfig().getMailTo())).isEqualTo(recipient);

        access(() -> click(view, "Run test"));
        await(() -> access(() -> !findAll(view, c -> c instanceof Label && "Email test succeed.".equals(((Label) c).getValue())).isEmpty()));
        try (Stream<Path> mails = Files.list(Paths.get("/tmp/dravevan-mail/new"))) {
            assertThat(mails.map(mail -> {
                try {
                    return Files.readString(mail);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            })).anyMatch(mail -> mail.contains("X-RcptTo: " + recipient));
        }
    }

    /**
     * What a click on the caption of a closed stack panel does.
     */
    private static void openStackPanel(Panel panel) {
        try {
            Method fireEvent = AbstractClientConnector.class.getDeclaredMethod("fireEvent", EventObject.class);
            fireEvent.setAccessible(true);
            fireEvent.invoke(panel, new MouseEvents.ClickEvent(panel, new MouseEventDetails()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void addZone(ZonesView view, String name, String number, ProxyType proxyType) {
        click(view, "Add new zone");
        fill(view, "Zone name", name);
        fill(view, "Zone ID", number);
        fill(view, "Connection method", proxyType);
        click(view, "Confirm");
    }

    private ZoneEntity zone(String name) {
        return api().getZoneService().getZones(ZoneFilter.builder().build(), user()).stream()
                .filter(zone -> name.equals(zone.getName())).findFirst().orElseThrow();
    }

    /**
     * The row of a lazy-rows screen that shows the given name.
     */
    private Component row(Component root, String name) {
        return find(root, c -> c instanceof LazyRow && !findAll(c, label -> label instanceof Label && name.equals(((Label) label).getValue())).isEmpty())
                .orElseThrow(() -> new AssertionError("no row " + name));
    }

    /**
     * Device tags: add a tag, which the devices screen then puts on a device.
     */
    @Test
    @Order(2)
    void deviceTagsScreenAddsATag() throws Exception {
        DeviceTagsView view = open(DeviceTagsView.VIEW);
        access(() -> {
            click(view, "Add");
            Component popup = find(view, c -> c.getClass().getSimpleName().equals("AddTagPopup")).orElseThrow();
            fill(popup, "Tag name", "core");
            click(popup, "Add");
        });
        assertThat(access(() -> rows(grid(view)))).extracting(row -> ((TagEntity) row).getName()).containsExactly("core");
    }

    /**
     * Credentials: add the device stand-in's login and its enable password.
     */
    @Test
    @Order(3)
    void credentialsScreenAddsACredentialAndACliPassword() throws Exception {
        CredentialsView view = open(CredentialsView.VIEW);
        access(() -> {
            Component credentials = find(view, c -> "Device credentials".equals(c.getCaption())).orElseThrow();
            click(credentials, "Add");
            fill(credentials, "Username", "admin");
            ((PasswordField) find(credentials, PasswordField.class::isInstance).orElseThrow()).setValue("secret");
            click(credentials, "Submit");
            assertThat(rows(grid(credentials))).extracting(row -> ((DeviceCredentialEntity) row).getUsername())
                    .containsExactlyInAnyOrder("backup", "admin");

            Component cliPasswords = find(view, c -> "Cli mode change passwords".equals(c.getCaption())).orElseThrow();
            click(cliPasswords, "Add");
            ((PasswordField) find(cliPasswords, PasswordField.class::isInstance).orElseThrow()).setValue("enable-secret");
            click(cliPasswords, "Submit");
            assertThat(rows(grid(cliPasswords))).hasSize(1);
        });
    }

    /**
     * Devices: add the first one through the form the empty screen offers, edit its description, comment on
     * it, tag it, discover and back it up from the device stand-in; add a second one through the Add popup and delete it.
     */
    @Test
    @Order(4)
    void devicesScreenAddsEditsCommentsTagsAndDeletesADevice() throws Exception {
        DeviceView view = open(DeviceView.VIEW);
        access(() -> {
            click(view, "Add device");
            fill(view, "Device IP/hostname", "127.0.0.1");
            fill(view, "Description", "edge router");
            fill(view, "Zone", zone("Local"));
            click(view, "Confirm");
        });
        GridWidget<DeviceProjection> grid = access(() -> grid(view));
        DeviceEntity device = access(() -> api().getDeviceService().getDevice(rows(grid).get(0).getId()));
        assertThat(device.getAddress()).isEqualTo("127.0.0.1");
        assertThat(device.getDescription()).isEqualTo("edge router");

        access(() -> {
            grid.getGrid().select(rows(grid).get(0));
            click(view, "Edit");
            fill(view, "Description", "core router");
            click(view, "Save");
        });
        assertThat(access(() -> api().getDeviceService().getDevice(device.getId()).getDescription())).isEqualTo("core router");

        access(() -> {
            grid.getGrid().select(rows(grid).get(0));
            click(view, "Comment");
            fill(view, "Add a comment", "replaced the PSU");
            click(view, "Submit");
        });
        assertThat(access(() -> api().getCommentService().getComments(device, PageRequest.of(0, 10), user()).getContent()))
                .extracting(CommentEntity::getText).containsExactly("replaced the PSU");

        access(() -> {
            grid.getGrid().select(rows(grid).get(0));
            click(view, "Tags");
            click(view, "Tag");
            showItems(view, "Select tag");
            click(view, "Confirm");
        });
        assertThat(access(() -> rows(grid).get(0).getTagged())).isTrue();

        // an added device is discovered at once; then again on request, and backed up
        DeviceHistoryJobRepository history = program.getBean(RepositoryProvider.class).lookup(DeviceHistoryJobRepository.class);
        await(() -> history.count() == 1);
        access(() -> {
            new ArrayList<>(ui.getWindows()).forEach(Window::close);
            grid.getGrid().select(rows(grid).get(0));
            click(view, "Discover now");
        });
        await(() -> history.count() == 2);
        assertThat(access(() -> api().getDeviceService().getDevice(device.getId()).getLastJobStatus())).isEqualTo(DeviceJobStatus.SUCCESSFUL);
        access(() -> {
            grid.getGrid().select(rows(grid).get(0));
            click(view, "Backup now");
        });
        await(() -> program.getBean(RepositoryProvider.class).lookup(BackupRepository.class).count() > 0);

        access(() -> {
            new ArrayList<>(ui.getWindows()).forEach(Window::close);
            click(view, "Add");
            fill(view, "Device IP/hostname", "127.0.0.2");
            fill(view, "Zone", zone("Local"));
            click(view, "Confirm");
        });
        assertThat(access(() -> rows(grid))).extracting(DeviceProjection::getAddress).containsExactlyInAnyOrder("127.0.0.1", "127.0.0.2");

        // its discovery fails (nothing answers there); it is deleted once that has ended
        DeviceProjection second = access(() -> rows(grid).stream().filter(row -> row.getAddress().equals("127.0.0.2")).findFirst().orElseThrow());
        await(() -> access(() -> {
            DeviceEntity added = api().getDeviceService().getDevice(second.getId());
            return added.getLastJobStatus() == DeviceJobStatus.FAILED && added.getDeviceState() == DeviceState.NONE;
        }));
        access(() -> {
            grid.getGrid().select(rows(grid).stream().filter(row -> row.getAddress().equals("127.0.0.2")).findFirst().orElseThrow());
            click(view, "Remove");
            click(view, "Delete");
        });
        assertThat(access(() -> rows(grid))).extracting(DeviceProjection::getAddress).containsExactly("127.0.0.1");
    }

    // ---- driving the UI ----

    private DravevanApi api() {
        return program.getBean(DravevanApi.class);
    }

    private DravevanUser user() {
        return ((DravevanUI) ui).getDravevanUser().copy();
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V open(String viewName) {
        return access(() -> {
            ui.getNavigator().navigateTo(viewName);
            return (V) ui.getNavigator().getCurrentView();
        });
    }

    /**
     * Runs in the session's lock with the UI current, as a request does; tasks that other threads
     * handed to the UI run when the lock is let go.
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

    @SuppressWarnings("unchecked")
    private <T> GridWidget<T> grid(Component root) {
        return (GridWidget<T>) find(root, GridWidget.class::isInstance).orElseThrow(() -> new AssertionError("no grid"));
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> rows(GridWidget<T> grid) {
        return ((DataProvider<T, Object>) grid.getGrid().getDataProvider()).fetch(new Query<>()).collect(Collectors.toList());
    }

    /**
     * What a browser does when it shows a lazy combo box: it fetches the first items.
     */
    @SuppressWarnings("unchecked")
    private void showItems(Component root, String caption) {
        ComboBox<Object> comboBox = (ComboBox<Object>) find(root, c -> c instanceof ComboBox && caption.equals(c.getCaption())).orElseThrow();
        ((DataProvider<Object, Object>) comboBox.getDataProvider()).fetch(new Query<>(0, 40, List.of(), null, "")).count();
    }

    private void click(Component root, String caption) {
        Button button = (Button) find(root, c -> c instanceof Button && caption.equals(c.getCaption()))
                .orElseThrow(() -> new AssertionError("no button " + caption));
        assertThat(button.isEnabled()).as("%s enabled", caption).isTrue();
        button.click();
    }

    @SuppressWarnings("unchecked")
    private void fill(Component root, String caption, Object value) {
        ((HasValue<Object>) find(root, c -> c instanceof HasValue && caption.equals(c.getCaption()))
                .orElseThrow(() -> new AssertionError("no field " + caption))).setValue(value);
    }

    /**
     * Looks in the component's tree and in the UI's windows.
     */
    private Optional<Component> find(Component root, Predicate<Component> match) {
        List<Component> roots = new ArrayList<>();
        roots.add(root);
        roots.addAll(ui.getWindows());
        return roots.stream().flatMap(each -> findAll(each, match).stream()).map(Component.class::cast).findFirst();
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> findAll(Component component, Predicate<Component> match) {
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

    private static String send(HttpClient client, HttpRequest.Builder request) throws Exception {
        HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
        assertThat(response.statusCode()).isEqualTo(200);
        return response.body();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 120; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(500);
        }
        throw new AssertionError("timed out");
    }
}

package net.dravevan.ui.view.device;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;

import com.vaadin.data.provider.DataProvider;
import com.vaadin.data.provider.Query;
import com.vaadin.navigator.View;
import com.vaadin.shared.MouseEventDetails;
import com.vaadin.event.LayoutEvents;
import com.vaadin.event.MouseEvents;
import com.vaadin.server.AbstractClientConnector;
import com.vaadin.server.FileDownloader;
import com.vaadin.server.StreamResource;
import com.vaadin.server.StreamVariable;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.RadioButtonGroup;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Upload;
import com.vaadin.ui.Window;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.dravevan._new.ui.view._import.basic.BasicImportView;
import net.dravevan._new.ui.view.backup.BackupView;
import net.dravevan._new.ui.view.config_search.ConfigSearchView;
import net.dravevan.business.core.specific.event.NewJobStartedEvent;
import net.dravevan.business.core.specific.operation.JobAdditionResult;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.account.SystemAccountRepository;
import net.dravevan.data.repository.device.DeviceProjection;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.device.JobType;
import net.dravevan.data.repository.device.device_history_job.DeviceHistoryJobRepository;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.comment.CommentEntity;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.device.DeviceJobStatus;
import net.dravevan.data.schema.job.scan.ScanAddressResult;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.data.schema.zone.ProxyType;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.service.zone.dto.ZoneFilter;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.backup.BackupRepository;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.system.Dravevan;
import net.dravevan.ui.view.CredentialsView;
import net.dravevan.ui.view.DeviceTagsView;
import net.dravevan.ui.view.NetworkScanView;
import net.dravevan.ui.view.NotificationsView;
import net.dravevan.ui.view.ProgramScreens;
import net.dravevan.ui.view.ScheduleView;
import net.dravevan.ui.view.ZonesView;
import net.dravevan.ui.widget.DeviceInfoWidget;
import net.dravevan.ui.widget.lazy_rows.LazyRow;

import org.vaadin.viritin.fields.IntegerField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.data.domain.PageRequest;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

import software.pritanor.dravevan.common.aaa.spi.data.AuthenticationType;
import software.pritanor.dravevan.common.aaa.spi.data.Role;
import software.pritanor.dravevan.licensing.spi.LicensingClient;
import software.pritanor.licensesing.api.dravevan.v3.KeySyncResponse;

/**
 * The device, tag, zone, backup, config search, import, schedule, credential, notification and network scan
 * screens of the running program, in the UI a browser gets from its servlet: the program is started
 * as its main method starts it, set up by its wizard (run on behind the licence check, which the
 * licensing-server stand-in refuses), a browser's first two requests create the UI, and each screen
 * is opened through the UI's navigator and driven through its own components.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DeviceScreensTest extends ProgramScreens {

    @TempDir
    static Path home;

    @BeforeAll
    void startAndOpenTheUi() throws Exception {
        startWithTheDeviceStandInAndOpenTheUi(home, "backup", "backup-password");
    }

    /**
     * Zones: add an embedded and a remote-core zone, show the remote one's access key, edit and
     * delete it. While the screen is open, a CLI password saved (and removed) in another tab
     * leaves its empty list as it is, and a zone added in another tab gets its row.
     */
    @Test
    @Order(1)
    void zonesScreenAddsShowsTheAccessKeyEditsAndDeletesZones() throws Exception {
        ZonesView view = open(ZonesView.VIEW);
        DravevanUser otherTab = access(this::user);
        CliModeChangePasswordEntity cliPassword = new CliModeChangePasswordEntity();
        cliPassword.setUuid(UUID.randomUUID().toString());
        cliPassword.setPassword("configure-secret");
        api().getCredentialService().save(cliPassword, otherTab);
        api().getCredentialService().delete(List.of(cliPassword), otherTab);
        awaitTheEventsDelivered();
        assertThat(access(() -> find(view, c -> "no-data-description".equals(c.getId())))).isPresent();

        ZoneEntity local = new ZoneEntity();
        local.setName("Local");
        local.setNumber("1");
        local.setProxyType(ProxyType.EMBEDDED);
        api().getZoneService().createZone(local, otherTab);
        awaitTheEventsDelivered();
        access(() -> {
            row(view, "Local");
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
     * Backups: the device's backup is shown, and after the device's configuration changed and a
     * second backup is taken from this screen, the two are compared.
     */
    @Test
    @Order(6)
    void backupsScreenViewsAndDiffsTheDevicesBackups() throws Exception {
        BackupView view = open(BackupView.VIEW);
        Path configFile = home.resolve("running-config.txt");
        Files.writeString(configFile, Files.readString(configFile).replace("hostname OcNOS", "hostname OcNOS\nbanner motd changed"));

        List<GridWidget<Object>> grids = access(() -> findAll(view, GridWidget.class::isInstance));
        GridWidget<Object> devices = grids.get(0);
        GridWidget<Object> backups = grids.get(1);
        Object device = access(() -> rows(devices).stream()
                .filter(row -> "127.0.0.1".equals(((DeviceEntity) row).getAddress())).findFirst().orElseThrow());
        access(() -> {
            devices.getGrid().select(device);
            click(view, "Backup now");
        });
        // Backup now clears the device selection: the user selects the device again to see its backups
        await(() -> access(() -> {
            devices.getGrid().select(device);
            return rows(backups).size();
        }) == 2);

        access(() -> {
            backups.getGrid().select(rows(backups).get(0));
            click(view, "View");
            Label preview = (Label) find(ui.getWindows().iterator().next(), Label.class::isInstance).orElseThrow();
            assertThat(preview.getValue()).contains("hostname OcNOS");
            new ArrayList<>(ui.getWindows()).forEach(Window::close);

            backups.getGrid().select(rows(backups).get(1));
            click(view, "Diff");
            Component diff = find(view, c -> c.getClass().getSimpleName().equals("DiffWidget")).orElseThrow();
            assertThat(findAll(diff, Label.class::isInstance).stream().map(label -> ((Label) label).getValue()).collect(Collectors.joining()))
                    .contains("banner motd changed");
        });
    }

    /**
     * Config search: a text of the device's current configuration is found in it, and the results
     * are exported to a file that holds the found line.
     */
    @Test
    @Order(7)
    void configSearchScreenFindsTheTextInTheDevicesConfigurationAndExportsIt() throws Exception {
        ConfigSearchView view = searchConfigurations("eth1");

        access(() -> {
            click(view, "Export");
            ((IntegerField) find(ui.getWindows().iterator().next(), IntegerField.class::isInstance).orElseThrow()).setValue(1);
            click(ui.getWindows().iterator().next(), "Export");
        });
        await(() -> access(() -> find(view, c -> c instanceof Button && "Download".equals(c.getCaption())).isPresent()));
        assertThat(file(view, "Download").getFilename()).endsWith(".html");
        String html = download(view, "Download");
        assertThat(html).contains(FOUND_LINE).contains("<th>Context lines</th><td>1</td>");
        // the context lines chosen in the window (the search itself had 3) stand around the found line
        Matcher shown = Pattern.compile("<td class=\"number\">(\\d+)</td>").matcher(html);
        List<Integer> numbers = new ArrayList<>();
        while (shown.find()) {
            numbers.add(Integer.valueOf(shown.group(1)));
        }
        Matcher match = Pattern.compile("<td class=\"number\">(\\d+)</td><td>" + Pattern.quote(FOUND_LINE)).matcher(html);
        assertThat(match.find()).isTrue();
        int found = Integer.parseInt(match.group(1));
        assertThat(numbers).containsExactly(found - 1, found, found + 1);
    }

    /** The line of the device's configuration that holds the searched text, as the export shows it. */
    private static final String FOUND_LINE = "interface <span class=\"match\">eth1</span>";

    /**
     * The config search screen searches for the text; one result panel shows the device whose
     * configuration holds it.
     */
    private ConfigSearchView searchConfigurations(String text) throws Exception {
        ConfigSearchView view = open(ConfigSearchView.VIEW);
        access(() -> {
            ((TextField) find(view, c -> c instanceof TextField && ((TextField) c).getMaxLength() == 2048).orElseThrow()).setValue(text);
            click(view, "Search");
        });
        await(() -> access(() -> findAll(view, c -> c instanceof Panel && String.valueOf(c.getCaption()).contains("127.0.0.1")).size() == 1));
        return view;
    }

    /**
     * Basic import: an address list, and then an uploaded CSV file, become devices of the chosen zone.
     */
    @Test
    @Order(8)
    void basicImportScreenAddsTheDevicesOfAnAddressListAndOfACsvFile() throws Exception {
        BasicImportView view = open(BasicImportView.VIEW);
        long before = access(() -> api().getDeviceService().countDevices());
        access(() -> {
            Component addressList = find(view, c -> "Address list import".equals(c.getCaption())).orElseThrow();
            fill(addressList, "Addresses", "127.0.0.3, 127.0.0.4");
            fill(addressList, "Select Zone to add devices to", zone("Local"));
            click(addressList, "Import devices");
        });
        await(() -> access(() -> api().getDeviceService().countDevices()) == before + 2);

        access(() -> {
            Component csvFile = find(view, c -> "CSV file import".equals(c.getCaption())).orElseThrow();
            upload((Upload) find(csvFile, Upload.class::isInstance).orElseThrow(), "devices.csv",
                    "address,comment\n127.0.0.5,access switch\n127.0.0.6,spare\n");
            fill(csvFile, "Ignore .csv file header (1st line of file)", true);
            fill(csvFile, "Select Zone to add devices to", zone("Local"));
            click(csvFile, "Import devices");
        });
        await(() -> access(() -> api().getDeviceService().countDevices()) == before + 4);
        assertThat(program.getBean(RepositoryProvider.class).lookup(DeviceRepository.class).findAll())
                .extracting(DeviceEntity::getAddress).contains("127.0.0.5", "127.0.0.6");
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
        assertThat(mails()).anyMatch(mail -> mail.contains("X-RcptTo: " + recipient));
    }

    /**
     * Network scan: scan presets need the default zone, which the licence key sync creates; the
     * licensing server's answer to the sync is the test's input: the zones and devices the program
     * holds, and the default zone. A preset for the device stand-in's address is added and run,
     * and the scan finds the address.
     */
    @Test
    @Order(10)
    void networkScanScreenAddsAndRunsAPreset() throws Exception {
        RepositoryProvider repos = program.getBean(RepositoryProvider.class);
        doAnswer(call -> KeySyncResponse.builder().revisionNumber(2L).zones(Stream.concat(
                repos.lookup(ZoneRepository.class).findAll().stream().map(zone -> KeySyncResponse.Zone.builder()
                        .uuid(zone.getUuid()).name(zone.getName()).number(zone.getNumber())
                        .proxyType(software.pritanor.licensesing.api.dravevan._shared_kernel.ProxyType.valueOf(zone.getProxyType().name()))
                        .devices(repos.lookup(DeviceRepository.class).findAllByZoneIdentityIn(List.of(Identity.of(zone.getUuid()))).stream()
                                .map(device -> new KeySyncResponse.Device(device.getUuid(), device.getAddress()))
                                .collect(Collectors.toList()))
                        .build()),
                Stream.of(KeySyncResponse.Zone.builder().uuid(UUID.randomUUID().toString()).name("Default").number("0").isDefault(true)
                        .proxyType(software.pritanor.licensesing.api.dravevan._shared_kernel.ProxyType.EMBEDDED).devices(List.of()).build()))
                .collect(Collectors.toList())).build())
                .when(program.getBean(LicensingClient.class)).sync(any());
        program.getBean(Dravevan.class).syncWithLicenseServer();
        assertThat(repos.lookup(ZoneRepository.class).findDefaultZone()).isNotNull();

        NetworkScanView view = open(NetworkScanView.VIEW);
        access(() -> {
            click(view, "Add preset");
            fill(view, "Name", "loopback");
            fill(view, "Subnets", "127.0.0.1/32");
            click(view, "Save");
        });
        access(() -> {
            // a left click on the preset's preview opens its tab
            NetworkScanView.NetworkScanPreview preview = (NetworkScanView.NetworkScanPreview) find(view, NetworkScanView.NetworkScanPreview.class::isInstance)
                    .orElseThrow();
            MouseEventDetails left = new MouseEventDetails();
            left.setButton(MouseEventDetails.MouseButton.LEFT);
            preview.getListeners(LayoutEvents.LayoutClickEvent.class).forEach(listener -> ((LayoutEvents.LayoutClickListener) listener)
                    .layoutClick(new LayoutEvents.LayoutClickEvent(preview, left, preview, null)));
            click(view, "Scan now");
        });
        await(() -> access(() -> findAll(view, GridWidget.class::isInstance).stream()
                .flatMap(grid -> rows((GridWidget<?>) grid).stream())
                .anyMatch(row -> row instanceof ScanAddressResult && "127.0.0.1".equals(((ScanAddressResult) row).getAddress()))));
    }

    /**
     * Config search send: the exported results go by email to the recipient of the email settings,
     * through the SMTP server on 127.0.0.1:2525.
     */
    @Test
    @Order(11)
    void configSearchScreenSendsTheResultsByEmail() throws Exception {
        ConfigSearchView view = searchConfigurations("eth1");
        String recipient = access(() -> api().getNotificationService().getEmailConfig().getMailTo());
        access(() -> {
            click(view, "Send");
            fill(ui.getWindows().iterator().next(), "Email", true);
            click(ui.getWindows().iterator().next(), "Send");
        });
        await(() -> mails().anyMatch(mail -> mail.contains("X-RcptTo: " + recipient) && mail.contains(FOUND_LINE)));
    }

    private static Stream<String> mails() {
        try (Stream<Path> mails = Files.list(Paths.get("/tmp/dravevan-mail/new"))) {
            return mails.map(mail -> {
                try {
                    return Files.readString(mail);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }).collect(Collectors.toList()).stream();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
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
     * it, tag it, discover and back it up from the device stand-in; add a second one through the Add popup, comment on it and
     * delete it.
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
        await(() -> history.count() == 3);

        access(() -> {
            new ArrayList<>(ui.getWindows()).forEach(Window::close);
            click(view, "Add");
            fill(view, "Device IP/hostname", "127.0.0.2");
            fill(view, "Zone", zone("Local"));
            click(view, "Confirm");
        });
        assertThat(access(() -> rows(grid))).extracting(DeviceProjection::getAddress).containsExactlyInAnyOrder("127.0.0.1", "127.0.0.2");
        DeviceProjection second = access(() -> rows(grid).stream().filter(row -> row.getAddress().equals("127.0.0.2")).findFirst().orElseThrow());
        access(() -> {
            grid.getGrid().select(second);
            click(view, "Comment");
            fill(view, "Add a comment", "to be replaced");
            click(view, "Submit");
        });
        assertThat(access(() -> api().getCommentService().getComments(api().getDeviceService().getDevice(second.getId()), PageRequest.of(0, 10), user())
                .getContent())).hasSize(1);

        // a device with comments is deleted with them
        access(() -> {
            new ArrayList<>(ui.getWindows()).forEach(Window::close);
            grid.getGrid().select(rows(grid).stream().filter(row -> row.getAddress().equals("127.0.0.2")).findFirst().orElseThrow());
            click(view, "Remove");
            click(view, "Delete");
        });
        assertThat(access(() -> rows(grid))).extracting(DeviceProjection::getAddress).containsExactly("127.0.0.1");

        // the info window of two devices lists only the one left after the other is deleted
        access(() -> {
            click(view, "Add");
            fill(view, "Device IP/hostname", "127.0.0.3");
            fill(view, "Zone", zone("Local"));
            click(view, "Confirm");
        });
        Window info = access(() -> {
            rows(grid).forEach(grid.getGrid()::select);
            click(view, "Info");
            return ui.getWindows().stream().filter(window -> window.getContent() instanceof DeviceInfoWidget).findFirst().orElseThrow();
        });
        access(() -> {
            grid.getGrid().deselectAll();
            grid.getGrid().select(rows(grid).stream().filter(row -> row.getAddress().equals("127.0.0.3")).findFirst().orElseThrow());
            click(view, "Remove");
            click(view, "Delete");
        });
        awaitTheEventsDelivered();
        @SuppressWarnings("unchecked")
        ComboBox<DeviceEntity> devices = (ComboBox<DeviceEntity>) access(() -> find(info, c -> c instanceof ComboBox && "Devices".equals(c.getCaption())).orElseThrow());
        assertThat(access(() -> ((DataProvider<DeviceEntity, Object>) devices.getDataProvider()).fetch(new Query<>()).map(DeviceEntity::getAddress)
                .collect(Collectors.toList()))).containsExactly("127.0.0.1");
        access(info::close);
    }

    /**
     * A zone's debug mode: device output logging collects what the zone's device answers, and the
     * program's log file and the device output file are downloaded.
     */
    @Test
    @Order(12)
    void zoneDebugModeCollectsDeviceOutputAndDownloadsTheLogFiles() throws Exception {
        ZonesView zones = open(ZonesView.VIEW);
        Window debugMode = access(() -> {
            new ArrayList<>(ui.getWindows()).forEach(Window::close);
            click(zones, "Expand all");
            click(row(zones, "Local"), "Debug mode");
            Window window = ui.getWindows().iterator().next();
            // the second Enable is device output logging's, the first debug mode's
            List<Button> enable = findAll(window, c -> c instanceof Button && "Enable".equals(c.getCaption()));
            enable.get(1).click();
            return window;
        });
        DeviceView devices = open(DeviceView.VIEW);
        DeviceHistoryJobRepository history = program.getBean(RepositoryProvider.class).lookup(DeviceHistoryJobRepository.class);
        long jobs = history.count();
        access(() -> {
            grid(devices).getGrid().select(rows(grid(devices)).get(0));
            click(devices, "Discover now");
        });
        await(() -> history.count() > jobs);

        assertThat(download(debugMode, "Download device output file")).contains("Address: 127.0.0.1", "OcNOS>show version");
        assertThat(download(debugMode, "Download log file")).isNotEmpty();
    }

    /**
     * Zone metrics: a backup running in a zone shows in its load for the account that sees the
     * zone, and not for an account whose tag leaves the zone out.
     */
    @Test
    @Order(13)
    void zoneMetricsAreGivenOnlyForTheZonesOfTheAccount() throws Exception {
        ZoneEntity local = access(() -> zone("Local"));
        DravevanUser admin = access(this::user);
        SystemAccountEntity tagged = new SystemAccountEntity("tagged operator", "Operator-password1", Role.OPERATOR);
        tagged.setAuthType(AuthenticationType.LOCAL);
        assertThat(api().getUserManagementService().createAccount(tagged, admin)).isTrue();
        api().getTagService().tagAccount("tagged operator", "core", admin);
        DravevanUser operator = admin.copy();
        operator.setAccount(program.getBean(RepositoryProvider.class).lookup(SystemAccountRepository.class).findByUsername("tagged operator"));

        program.publishEvent(new NewJobStartedEvent("metrics-op", local.getUuid(), JobType.BACKUP, JobAdditionResult.EMPTY));
        await(() -> api().getZoneService().getMetrics(local.getUuid(), admin).getBackupLoad() > 0);
        assertThat(api().getZoneService().getMetrics(local.getUuid(), operator).getBackupLoad()).isZero();
    }

    /**
     * Zones searched for by name: a tag put on the zone found leaves the list to what the search
     * finds.
     */
    @Test
    @Order(14)
    void zonesScreenKeepsToItsSearchWhenAZoneIsTagged() throws Exception {
        ZonesView view = open(ZonesView.VIEW);
        access(() -> ((TextField) find(view, c -> c instanceof TextField && "Search...".equals(((TextField) c).getPlaceholder()))
                .orElseThrow()).setValue("Local"));
        DravevanUser otherTab = access(this::user);
        otherTab.setTabId("other tab");
        api().getZoneService().addTag(access(() -> zone("Local")), api().getTagService().findByName("core"), otherTab);
        awaitTheEventsDelivered();
        assertThat(access(() -> find(view, c -> c instanceof LazyRow && !findAll(c, label -> label instanceof Label
                && "Default".equals(((Label) label).getValue())).isEmpty()))).isEmpty();
    }

    /**
     * The program's listeners take its events on the event multicaster's threads and hand them to
     * the UI: until those of the events published so far are done, whatever the program publishes
     * meanwhile, and the UI has taken what they handed it.
     */
    private void awaitTheEventsDelivered() throws InterruptedException {
        ThreadPoolExecutor multicaster = program.getBean("multicasterThreadPoolTaskExecutor", ThreadPoolTaskExecutor.class)
                .getThreadPoolExecutor();
        long published = multicaster.getTaskCount();
        await(() -> multicaster.getCompletedTaskCount() >= published);
        access(() -> { });
    }

    /** The file that a download button hands the browser. */
    private StreamResource file(Component root, String caption) {
        return access(() -> (StreamResource) ((FileDownloader) find(root, c -> c instanceof Button && caption.equals(c.getCaption()))
                .orElseThrow().getExtensions().iterator().next()).getFileDownloadResource());
    }

    /** What the browser gets from a download button: the file is read in the UI's lock, as a request reads it. */
    private String download(Component root, String caption) {
        StreamResource file = file(root, caption);
        return access(() -> new String(file.getStreamSource().getStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    // ---- driving the UI ----

    /**
     * What the servlet does with a file a browser uploads: it starts the upload's stream, writes
     * the file to the upload's receiver and finishes the stream.
     */
    private static void upload(Upload upload, String fileName, String content) {
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        try {
            Method getStreamVariable = Upload.class.getDeclaredMethod("getStreamVariable");
            getStreamVariable.setAccessible(true);
            StreamVariable stream = (StreamVariable) getStreamVariable.invoke(upload);
            stream.streamingStarted(new UploadEvent(fileName, bytes.length));
            try (OutputStream out = stream.getOutputStream()) {
                out.write(bytes);
            }
            stream.streamingFinished(new UploadEvent(fileName, bytes.length));
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @lombok.Value
    private static class UploadEvent implements StreamVariable.StreamingStartEvent, StreamVariable.StreamingEndEvent {
        String fileName;
        long contentLength;

        @Override
        public String getMimeType() {
            return "text/csv";
        }

        @Override
        public long getBytesReceived() {
            return contentLength;
        }

        @Override
        public void disposeStreamVariable() {
        }
    }

    /**
     * What a browser does when it shows a lazy combo box: it fetches the first items.
     */
    @SuppressWarnings("unchecked")
    private void showItems(Component root, String caption) {
        ComboBox<Object> comboBox = (ComboBox<Object>) find(root, c -> c instanceof ComboBox && caption.equals(c.getCaption())).orElseThrow();
        ((DataProvider<Object, Object>) comboBox.getDataProvider()).fetch(new Query<>(0, 40, List.of(), null, "")).count();
    }
}

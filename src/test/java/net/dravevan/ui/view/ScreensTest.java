package net.dravevan.ui.view;

import static net.dravevan.ui.view.ProgramScreens.LICENSE_KEY;
import static net.dravevan.ui.view.ProgramScreens.await;
import static org.assertj.core.api.Assertions.assertThat;

import com.vaadin.data.HasValue;
import com.vaadin.data.provider.Query;
import com.vaadin.server.ServerRpcManager;
import com.vaadin.server.VaadinSession;
import com.vaadin.server.WrappedHttpSession;
import com.vaadin.server.communication.UidlWriter;
import com.vaadin.shared.MouseEventDetails;
import com.vaadin.shared.ui.checkbox.CheckBoxServerRpc;
import com.vaadin.shared.ui.panel.PanelServerRpc;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Grid;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.PopupView;
import com.vaadin.ui.UI;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.servlet.http.Cookie;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import net.dravevan.business.file.DravevanConfigFile;
import net.dravevan.common.ui.components.CustomSpringVaadinServlet;
import net.dravevan.data.database.Database;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.service.pub.vaadin.VaadinUserManagementService;
import net.dravevan.system.bootstrap.wizard.Wizard;
import net.dravevan.system.bootstrap.wizard.event.WizardFinishedEvent;
import net.dravevan.system.state.StateManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.vaadin.teemu.switchui.Switch;

import software.pritanor.config.ConfigFileProperties;
import software.pritanor.dravevan.common.aaa.spi.data.AuthenticationType;
import software.pritanor.dravevan.licensing.spi.event.LicenseKeyStateChangeEvent;
import software.pritanor.dravevan.licensing.spi.event.LicensingOfflineTooLongEvent;
import software.pritanor.dravevan.licensing.spi.event.LicensingReachabilityEvent;
import software.pritanor.dravevan.licensing.spi.state.LicenseKeyState;

import stubs.licensing.LicensingServerStandIn;

/**
 * The screens of the running program, opened in a UI that the program's own Vaadin servlet creates
 * for a browser request, and driven through their components on the server side: the setup
 * wizard on a first start, then, behind the licence check, the screens of a logged-in user.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ScreensTest {

    @TempDir
    static Path home;

    private static LicensingServerStandIn licensingServer;

    private static ConfigurableApplicationContext program;

    private static UI ui;

    @BeforeAll
    static void startTheProgramAndOpenABrowserTab() throws Exception {
        licensingServer = LicensingServerStandIn.start(0, Files.writeString(home.resolve("latest-version.json"),
                "{\"version\":\"9.1.0\",\"url\":\"http://127.0.0.1/release\",\"description\":\"A newer release\"}"));
        program = start();
        StateManager stateManager = program.getBean(StateManager.class);
        await(() -> "wizard/eula".equals(stateManager.getViewName(false, null)));
        ui = openUi("http://127.0.0.1/");
    }

    @AfterAll
    static void stop() {
        if (program != null) {
            program.close();
        }
        licensingServer.close();
    }

    /**
     * The wizard's eight steps on a first start, as a user fills them in; the licensing server
     * refuses the key, so the last step ends in its licence error.
     */
    @Test
    @Order(1)
    void setupWizard() throws Exception {
        assertThat(state()).isEqualTo("wizard/eula");
        run(() -> {
            setValue("I have read and I agree to the EULA", true);
            click("Continue setup");
        });
        assertThat(state()).isEqualTo("wizard/account");
        run(() -> {
            setValue("Username", "admin");
            setValue("Password", "Admin-password1");
            setValue("Repeat password", "Admin-password1");
            click("Continue setup");
        });
        assertThat(state()).isEqualTo("wizard/database");
        run(() -> {
            setValue("Encryption key", "encryption-key");
            click("Continue setup");
        });
        assertThat(state()).isEqualTo("wizard/network_credentials");
        run(() -> {
            PopupView popup = (PopupView) find(PopupView.class::isInstance);
            popup.setPopupVisible(true);
            setValue(within(popup, "Username"), "backup");
            setValue(find(popup, com.vaadin.ui.PasswordField.class::isInstance), "backup-password");
            click(within(popup, "Submit"));
            click("Continue setup");
        });
        assertThat(state()).isEqualTo("wizard/backup_connector");
        run(() -> click("Continue"));
        // the default schedule is already there
        assertThat(state()).isEqualTo("wizard/backup_schedule");
        run(() -> click("Continue setup"));
        assertThat(state()).isEqualTo("wizard/license_key");
        run(() -> {
            setValue("License key", LICENSE_KEY);
            click("Finish setup");
        });
        assertThat(state()).isEqualTo("wizard/finalizing");
        Wizard wizard = program.getBean(Wizard.class);
        await(wizard::isFailed);
        await(() -> call(() -> !findAll(caption("Back to configuration")).isEmpty()));
        assertThat(call(ScreensTest::text)).contains("Provided license key " + LICENSE_KEY + " is invalid.");

        // a reload of the page in the same browser session
        ui = openUi("http://127.0.0.1/", (MockHttpSession) ((WrappedHttpSession) ui.getSession().getSession()).getHttpSession());
        assertThat(state()).isEqualTo("wizard/finalizing");
    }

    /**
     * Behind the licence check: the wizard's steps after it run as they would on an accepted key.
     * The finished wizard logs its account in; the licensing server still refuses the key, so the
     * licence error screen is shown, and a new key typed there is refused too. Once the key is
     * taken as accepted, the dashboard opens, with the newer version the licensing server tells of
     * and the theme switch.
     */
    @Test
    @Order(2)
    void licenceErrorThenDashboardAndTheDarkThemeSwitch() throws Exception {
        ProgramScreens.runOnFromTheLicenceCheck(program);
        program.publishEvent(new WizardFinishedEvent());

        await(() -> "error/license".equals(state()));
        assertThat(call(ScreensTest::text)).contains("Your configured license key was rejected by the licensing server.");
        run(() -> {
            setValue("License key", "another-key");
            click("Confirm");
        });
        assertThat(call(ScreensTest::text)).contains("License not found");

        program.publishEvent(new LicenseKeyStateChangeEvent(LicenseKeyState.OK));
        await(() -> "menu/dashboard".equals(state()));
        String statistics = call(ScreensTest::text);
        assertThat(statistics).contains("Devices present in system 0 Unique credentials used by system 1");
        // the statistics refresh by themselves (the uptime goes on)
        await(() -> !call(ScreensTest::text).equals(statistics));
        await(() -> call(() -> !findAll(caption("Newer version available")).isEmpty()));
        run(() -> click("Newer version available"));
        assertThat(call(() -> ui.getWindows().iterator().next().getCaption())).isEqualTo("Version 9.1.0 is available");
        run(() -> ui.getWindows().iterator().next().close());

        assertThat(call(() -> ui.getTheme())).isEqualTo("dravevan");
        run(() -> userSwitches((CheckBox) find(Switch.class::isInstance), true));
        assertThat(call(() -> ui.getTheme())).isEqualTo("dravevan-dark");
    }

    /**
     * The menu's logout, a refused login, and a login that brings back the user's dark theme. A
     * browser that comes back after its session expired is told so on the login screen.
     */
    @Test
    @Order(3)
    void logOutAndLogIn() throws Exception {
        UI tab = ui;
        ui = openUi("http://127.0.0.1/?session-expired", new Cookie("last-session-auth", "1"));
        assertThat(state()).isEqualTo("");
        assertThat(call(ScreensTest::text)).contains("Your session has expired.", "You've been logged out.");
        ui = tab;

        run(() -> click("Logout"));
        assertThat(state()).isEqualTo("");
        // the login page as a browser opens it again
        ui = openUi("http://127.0.0.1/");
        run(() -> {
            setValue("Name", "admin");
            setValue("Password", "wrong-password");
            click("Login");
        });
        assertThat(call(ScreensTest::text)).contains("Wrong username or password");
        run(() -> {
            setValue("Password", "Admin-password1");
            click("Login");
        });
        assertThat(state()).isEqualTo("menu/dashboard");
        assertThat(call(() -> ui.getTheme())).isEqualTo("dravevan-dark");

        // a typed address that names no view
        run(() -> ui.getPage().setUriFragment("!menu/settings/other"));
        assertThat(state()).isEqualTo("menu/dashboard");
    }

    /** Accounts, LDAP, RADIUS, access history and API tokens, each in its stack panel. */
    @Test
    @Order(4)
    void userManagement() {
        run(() -> click("User management"));
        assertThat(state()).isEqualTo("menu/user_management");
        run(() -> {
            click("Add");
            PopupView popup = visiblePopup();
            setValue(within(popup, "Username"), "operator1");
            setValue(find(popup, com.vaadin.ui.PasswordField.class::isInstance), "Operator-password1");
            click(within(popup, "Submit"));
        });
        assertThat(program.getBean(VaadinUserManagementService.class).getLocalAccountsUsernames()).contains("admin", "operator1");

        // The password field after the form was switched to LDAP and left: enabled for a local
        // account's new password, and shown for a new local account.
        run(() -> {
            click("Add");
            setValue(within(visiblePopup(), "Authentication method"), AuthenticationType.LDAP);
            click(within(visiblePopup(), "Cancel"));
            @SuppressWarnings("unchecked")
            Grid<SystemAccountEntity> users = (Grid<SystemAccountEntity>) find(component -> component instanceof Grid && ((Grid<?>) component).getColumn("ownDevices") != null);
            users.select(users.getDataProvider().fetch(new Query<>()).filter(account -> "operator1".equals(account.getUsername())).findFirst().orElseThrow());
            click("Set authentication");
            assertThat(find(visiblePopup(), com.vaadin.ui.PasswordField.class::isInstance).isEnabled()).isTrue();
            setValue(within(visiblePopup(), "Authentication method"), AuthenticationType.LDAP);
            click(within(visiblePopup(), "Cancel"));
            click("Add");
            assertThat(find(visiblePopup(), com.vaadin.ui.PasswordField.class::isInstance).isVisible()).isTrue();
            click(within(visiblePopup(), "Cancel"));
        });

        run(() -> openStack("LDAP configuration"));
        run(() -> {
            Component ldap = find(caption("LDAP configuration"));
            setValue(within(ldap, "LDAP server address"), "127.0.0.1");
            setValue(within(ldap, "LDAP port"), "389");
            setValue(within(ldap, "LDAP base DN"), "dc=example,dc=org");
            setValue(within(ldap, "LDAP access user DN"), "cn=admin,dc=example,dc=org");
            setValue(within(ldap, "LDAP access password"), "ldap-password");
            setValue(within(ldap, "User identifier"), "uid");
            click(within(ldap, "Save"));
        });
        assertThat(call(ScreensTest::notifications)).contains("LDAP settings: LDAP configuration saved");

        run(() -> openStack("Radius configuration"));
        run(() -> {
            Component radius = find(caption("Radius configuration"));
            setValue(within(radius, "Radius server address"), "127.0.0.1");
            setValue(within(radius, "Radius access secret"), "radius-secret");
            click(within(radius, "Save"));
        });
        assertThat(call(ScreensTest::notifications)).contains("Radius settings: Settings have been saved.");

        run(() -> openStack("System access history"));
        // the logins so far: the wizard's and the one after the logout
        assertThat(call(() -> rows(find(caption("System access history"))))).isGreaterThanOrEqualTo(2);

        run(() -> openStack("API tokens"));
        run(() -> {
            Component tokens = find(caption("API tokens"));
            click(within(tokens, "Add"));
            PopupView popup = visiblePopup();
            setValue(within(popup, "Description"), "monitoring");
            click(within(popup, "Submit"));
        });
        assertThat(call(() -> rows(find(caption("API tokens"))))).isEqualTo(1);
    }

    /** Connector ports, the licence key (refused), backup retention and the system settings. */
    @Test
    @Order(5)
    void otherSettings() {
        run(() -> click("Other settings"));
        assertThat(state()).isEqualTo("menu/settings/other_settings");
        run(() -> {
            Component connectors = find(caption("Default connector settings"));
            setValue(within(connectors, "Ports"), "22, 2222");
            click(within(connectors, "Save"));
        });
        assertThat(call(ScreensTest::notifications)).contains("Connector settings: New connector settings have been applied.");

        run(() -> openStack("License settings"));
        run(() -> {
            Component licence = find(caption("License settings"));
            setValue(within(licence, "License key"), "another-key");
            click(within(licence, "Save"));
        });
        run(() -> click("Confirm"));
        assertThat(call(ScreensTest::notifications)).contains("Warning: Invalid license key.");

        run(() -> openStack("Backup retention"));
        run(() -> {
            Component retention = find(caption("Backup retention"));
            setValue(within(retention, "Automatically remove old backups"), true);
            click(within(retention, "Save"));
        });
        assertThat(call(ScreensTest::notifications)).contains("Info: Backup retention updated");
        assertThat(program.getBean(DravevanApi.class).getSettingsService().getBackupsRetention().isEnabled()).isTrue();

        run(() -> openStack("Advanced system settings"));
        run(() -> {
            Component system = find(caption("Advanced system settings"));
            setValue(within(system, "Backup devices immediately when they are added to Dravevan"), true);
            click(within(system, "Save"));
        });
        assertThat(call(ScreensTest::notifications)).contains("Info: System settings have been saved.");
    }

    /** The hidden diagnostics screen: the services and their state, and trace logging of a package. */
    @Test
    @Order(6)
    void systemView() {
        run(() -> ui.getNavigator().navigateTo("system"));
        assertThat(state()).isEqualTo("system");
        assertThat(call(ScreensTest::text)).contains("<td>Discovery & Backup</td>");
        run(() -> {
            setValue("Logger", "net.dravevan.business");
            click("Enable trace logging");
        });
        assertThat(call(ScreensTest::text)).contains("net.dravevan.business -> TRACE");
        assertThat(LoggerFactory.getLogger("net.dravevan.business").isTraceEnabled()).isTrue();
        run(() -> click("Cancel"));
        assertThat(LoggerFactory.getLogger("net.dravevan.business").isTraceEnabled()).isFalse();
        run(() -> click("Dashboard"));
        assertThat(state()).isEqualTo("menu/dashboard");
    }

    /**
     * The error screens that the program's states show, and the way back once the cause is gone:
     * a lost database connection is checked again until it is back.
     */
    @Test
    @Order(7)
    void errorViews() throws Exception {
        program.getBean(Database.class).setConnected(false);
        await(() -> "error/database".equals(state()));
        assertThat(call(ScreensTest::text)).contains("Database connection lost");
        await(() -> "menu/dashboard".equals(state()));

        program.publishEvent(new LicensingReachabilityEvent(false));
        program.publishEvent(new LicensingOfflineTooLongEvent());
        await(() -> "error/licensing_offline".equals(state()));
        assertThat(call(ScreensTest::text)).contains("License synchronization error");
        program.publishEvent(new LicensingReachabilityEvent(true));
        await(() -> "menu/dashboard".equals(state()));
    }

    /**
     * A licence key changed by hand in the config file while the program runs asks for
     * confirmation; Discard writes the key in use back into the file.
     */
    @Test
    @Order(8)
    void licenceKeyChangedInTheConfigFile() throws Exception {
        DravevanConfigFile configFile = program.getBean(DravevanConfigFile.class);
        Path file = Path.of(configFile.getPath());
        Files.writeString(file, Files.readString(file).replace(LICENSE_KEY, "edited-key"));
        await(() -> "license_key_confirm".equals(state()));
        assertThat(call(ScreensTest::text)).contains("edited-key");
        run(() -> click("Discard"));
        assertThat(configFile.getLicenseKey()).isEqualTo(LICENSE_KEY);
        await(() -> "menu/dashboard".equals(state()));
    }

    /** A forgotten password reset with the token that the server writes to its log. */
    @Test
    @Order(9)
    void passwordRecovery() throws Exception {
        ListAppender<ILoggingEvent> log = new ListAppender<>();
        log.start();
        Logger viewLogger = (Logger) LoggerFactory.getLogger(PasswordRecoveryView.class);
        viewLogger.addAppender(log);

        run(() -> click("Logout"));
        // the login page as a browser opens it again
        ui = openUi("http://127.0.0.1/");
        run(() -> click("Forgot password?"));
        assertThat(state()).isEqualTo("password_recovery");
        viewLogger.detachAppender(log);
        String token = log.list.stream().map(ILoggingEvent::getFormattedMessage)
                .filter(message -> message.startsWith("Recovery code: ")).findFirst().orElseThrow()
                .substring("Recovery code: ".length());
        run(() -> {
            setValue("Recovery token:", token);
            click("Confirm");
        });
        run(() -> {
            setValue("Users", "admin");
            setValue("New password:", "New-password1");
            setValue("Repeat password:", "New-password1");
            click("Confirm");
        });
        assertThat(state()).isEqualTo("");
        run(() -> {
            setValue("Name", "admin");
            setValue("Password", "New-password1");
            click("Login");
        });
        assertThat(state()).isEqualTo("menu/dashboard");
    }

    /**
     * A start on a config file whose database type the program does not know stops in the boot
     * screen, which tells why.
     */
    @Test
    @Order(10)
    void bootScreenTellsWhyTheStartFailed() throws Exception {
        program.getBean(ConfigFileProperties.class).save("database.type", "ORACLE");
        program.close();

        program = start();
        StateManager stateManager = program.getBean(StateManager.class);
        await(() -> stateManager.getHighestPrecedenceState() != null);
        ui = openUi("http://127.0.0.1/");
        assertThat(state()).isEqualTo("boot");
        await(() -> call(ScreensTest::text).contains("Malformed database config - unknown database type."));
        assertThat(call(ScreensTest::text)).contains("Failed to start Dravevan");
    }

    /** The program as its main method starts it, on the data folder of this test. */
    private static ConfigurableApplicationContext start() {
        return ProgramScreens.start(home, licensingServer.getAddress());
    }

    // ---- driving the UI ----

    /**
     * What a browser's first request after the page load does: the servlet creates the UI, which
     * navigates to the view that the program's state asks for.
     */
    private static UI openUi(final String location, final Cookie... cookies) throws Exception {
        return openUi(location, null, cookies);
    }

    /** The same, in the given browser session: a reload of the page there, as the UI is kept. */
    private static UI openUi(final String location, final MockHttpSession browserSession, final Cookie... cookies) throws Exception {
        // the servlet starts with the first request that reaches it
        String base = "http://127.0.0.1:" + program.getEnvironment().getProperty("local.server.port");
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/")).build(), HttpResponse.BodyHandlers.discarding());
        CustomSpringVaadinServlet servlet = program.getBean(CustomSpringVaadinServlet.class);
        MockHttpSession session = browserSession != null ? browserSession : new MockHttpSession(servlet.getServletContext());
        MockHttpServletRequest request = new MockHttpServletRequest(servlet.getServletContext(), "POST", "/");
        request.setSession(session);
        request.setRemoteAddr("127.0.0.1");
        request.setParameter("v-browserDetails", "1");
        request.setParameter("theme", "dravevan");
        request.setParameter("v-appId", "ROOT-1");
        request.setParameter("v-wn", "ROOT-1");
        request.setParameter("v-loc", location);
        request.setCookies(cookies);
        request.addHeader("User-Agent", "Mozilla/5.0 (X11; Linux x86_64; rv:109.0) Gecko/20100101 Firefox/115.0");
        MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.service(request, response);
        assertThat(response.getStatus()).isEqualTo(200);
        VaadinSession vaadinSession = Collections.list(session.getAttributeNames()).stream()
                .map(session::getAttribute)
                .filter(VaadinSession.class::isInstance)
                .map(VaadinSession.class::cast)
                .findFirst().orElseThrow();
        return vaadinSession.getUIs().iterator().next();
    }

    private static String state() {
        return call(() -> ui.getNavigator().getState());
    }

    private static void run(final Runnable action) {
        ui.accessSynchronously(action);
    }

    private static <T> T call(final Supplier<T> action) {
        AtomicReference<T> result = new AtomicReference<>();
        ui.accessSynchronously(() -> result.set(action.get()));
        return result.get();
    }

    private static void click(final String caption) {
        click(find(component -> component instanceof Button && caption.equals(component.getCaption())));
    }

    private static void click(final Component component) {
        Button button = (Button) component;
        assertThat(button.isEnabled()).as(button.getCaption()).isTrue();
        button.click();
    }

    /** A click on a stack panel's caption bar, which opens it. */
    private static void openStack(final String caption) {
        MouseEventDetails details = new MouseEventDetails();
        details.setRelativeY(10);
        ServerRpcManager.getRpcProxy(find(component -> component instanceof Panel && caption.equals(component.getCaption())), PanelServerRpc.class)
                .click(details);
    }

    private static PopupView visiblePopup() {
        return (PopupView) find(component -> component instanceof PopupView && ((PopupView) component).isPopupVisible());
    }

    /** The rows of the first grid under the component. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int rows(final Component root) {
        Grid<?> grid = (Grid<?>) find(root, Grid.class::isInstance);
        return grid.getDataProvider().size(new Query());
    }

    private static List<String> notifications() {
        List<String> shown = new ArrayList<>();
        ui.getExtensions().stream().filter(Notification.class::isInstance).map(Notification.class::cast)
                .forEach(notification -> shown.add(notification.getCaption() + ": " + notification.getDescription()));
        return shown;
    }

    /** A change of a check box or switch as the browser reports it. */
    private static void userSwitches(final CheckBox box, final boolean checked) {
        sendToBrowser();
        ServerRpcManager.getRpcProxy(box, CheckBoxServerRpc.class).setChecked(checked, new MouseEventDetails());
    }

    /** The response that shows the UI's changes in the browser, which keeps the state the browser has. */
    private static void sendToBrowser() {
        try {
            new UidlWriter().write(ui, new StringWriter(), false);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void setValue(final String caption, final Object value) {
        setValue(find(component -> component instanceof HasValue && caption.equals(component.getCaption())), value);
    }

    @SuppressWarnings("unchecked")
    private static void setValue(final Component field, final Object value) {
        ((HasValue<Object>) field).setValue(value);
    }

    private static Predicate<Component> caption(final String caption) {
        return component -> caption.equals(component.getCaption());
    }

    private static Component within(final Component root, final String caption) {
        return find(root, caption(caption));
    }

    private static Component find(final Component root, final Predicate<Component> condition) {
        List<Component> found = new ArrayList<>();
        collect(root, condition, found);
        assertThat(found).as("components found").isNotEmpty();
        return found.get(0);
    }

    /** What the labels on the screen and in its windows say, one after the other. */
    private static String text() {
        StringBuilder text = new StringBuilder();
        findAll(Label.class::isInstance).forEach(label -> text.append(((Label) label).getValue()).append(' '));
        return text.toString();
    }

    private static Component find(final Predicate<Component> condition) {
        List<Component> found = findAll(condition);
        assertThat(found).as("components found").isNotEmpty();
        return found.get(0);
    }

    private static List<Component> findAll(final Predicate<Component> condition) {
        List<Component> found = new ArrayList<>();
        collect(ui, condition, found);
        ui.getWindows().forEach(window -> collect(window, condition, found));
        return found;
    }

    private static void collect(final Component component, final Predicate<Component> condition, final List<Component> found) {
        if (condition.test(component)) {
            found.add(component);
        }
        if (component instanceof PopupView) {
            collect(((PopupView) component).getContent().getPopupComponent(), condition, found);
        } else if (component instanceof HasComponents) {
            for (Component child : (HasComponents) component) {
                collect(child, condition, found);
            }
        }
    }
}

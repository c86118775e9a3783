/*
 * Serves as the application's Vaadin UI, built by Spring, with the Lombok constructor rejecting
 * null for any of its four dependencies. On init it turns on lazy resizing and installs the
 * default error handler. It then navigates to the view the view resolver picks and logs the
 * session's heartbeat and timeout settings. It builds one side menu grouped under separators, and
 * leaves the import group out when one Spring profile is active. Its user-info hook fills the
 * per-UI user with tab id, browser name and client addresses, then calls update on it.
 */
package net.dravevan._new.ui;

import com.vaadin.annotations.PreserveOnRefresh;
import com.vaadin.annotations.Viewport;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.server.DefaultErrorHandler;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.Page;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinSession;
import com.vaadin.spring.annotation.SpringUI;
import com.vaadin.ui.UI;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Objects;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.unsorted.ApplicationName;
import net.dravevan.common.ui.AbstractUI;
import net.dravevan.common.ui.UserOrigin;
import net.dravevan.common.ui.widget.MenuWidget;
import net.dravevan.data.DravevanUser;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.support.AuthenticationSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;

@SpringUI
@PreserveOnRefresh
@Viewport("user-scalable=no,initial-scale=1.0")
@RequiredArgsConstructor
public class DravevanUI extends AbstractUI {

    private static final Logger log = LoggerFactory.getLogger(DravevanUI.class);

    private static final long serialVersionUID = -2324731272475487740L;

    @NonNull
    private final AuthenticationSupport authenticationSupport;
    @NonNull
    @Getter
    private final DravevanApi dravevanApi;
    @NonNull
    @Getter
    private final DravevanUser dravevanUser;
    @NonNull
    private final Environment environment;

    /**
     * Casts the current Vaadin UI. Returns null when no UI is bound to the thread, and throws
     * ClassCastException if the current UI is of another class.
     */
    public static DravevanUI getCurrent() {
        return (DravevanUI) UI.getCurrent();
    }

    @Override
    protected void init(VaadinRequest request) {
        super.init(request);

        // Lazily resize components
        setResizeLazy(true);

        // Set default error handler
        setErrorHandler(new DefaultErrorHandler());

        // The resolver weighs the login state against the navigator's current view, so the first
        // navigation depends on whether the session is already logged in.
        getNavigator().navigateTo(getViewResolver().getViewName(getNavigator()));

        // Both settings, in seconds, are read from the current session only to be logged; nothing
        // here changes them.
        int heartbeatInterval = VaadinSession.getCurrent().getConfiguration().getHeartbeatInterval();
        log.debug("Heartbeat interval = '{}' seconds", heartbeatInterval);

        int maxInactiveInterval = VaadinSession.getCurrent().getSession().getMaxInactiveInterval();
        log.debug("Session inactivity timeout = '{}' seconds", maxInactiveInterval);
    }

    @Override
    protected String getTitle() {
        return ApplicationName.VALUE;
    }

    @Override
    protected Collection<MenuWidget> buildMenus() {
        return Collections.singletonList(buildMenuWidget());
    }

    @Override
    protected void updateUserInfo(VaadinRequest request) {
        // The UI's embed id is stored as the tab id of this UI's user.
        this.dravevanUser.setTabId(getEmbedId());
        this.dravevanUser.setBrowser(Page.getCurrent().getWebBrowser().getBrowserApplication());

        UserOrigin.UserOriginBuilder ipAddressesBuilder = UserOrigin.builder();
        // The servlet API lets this be null when the container hides header names. In that case
        // only the browser address below is recorded.
        Enumeration<String> headerNames = request.getHeaderNames();
        if (headerNames != null) {
            while (headerNames.hasMoreElements()) {
                String header = headerNames.nextElement();

                // A header counts only if its name equals one from UserOrigin.HeaderIpAddress
                // exactly, case included, so a name that differs only in case is skipped.
                boolean isKnown = false;
                for (UserOrigin.HeaderIpAddress value : UserOrigin.HeaderIpAddress.values()) {
                    if (Objects.equals(header, value.getHeaderName())) {
                        isKnown = true;
                        break;
                    }
                }

                if (isKnown) {
                    // getHeader gives the first value when a header repeats.
                    ipAddressesBuilder.headersIpAddress(header, request.getHeader(header));
                }
            }
        }
        // Added whether or not any header matched, so the origin always carries the address Vaadin
        // saw for the browser.
        ipAddressesBuilder.webBrowserIp(Page.getCurrent().getWebBrowser().getAddress());

        this.dravevanUser.setUserOrigin(ipAddressesBuilder.build());

        // Called last, after the tab id, browser and origin have all been set.
        this.dravevanUser.update();

        log.trace("Logged user updated. '{}'", this.dravevanUser);
    }

    private MenuWidget buildMenuWidget() {
        MenuWidget menuWidget = new MenuWidget();

        menuWidget.setLogoResourceId("img/logo.png");
        menuWidget.setTitle(getTitle());

        menuWidget.addEntrySpace();

        // The view is resolved again after logout, so the resolver's login check runs after the
        // logout call has returned.
        menuWidget.enableLogout("Logout", () -> {
            this.authenticationSupport.logout();
            getNavigator().navigateTo(getViewResolver().getViewName(getNavigator()));
        });

        menuWidget.addEntryButton("menu/dashboard", "Dashboard", FontAwesome.DASHBOARD);
        menuWidget.addEntryButton("menu/device", "Devices", FontAwesome.TABLE);
        menuWidget.addEntryButton("menu/device/tags", "Device tags", FontAwesome.TAGS);
        menuWidget.addEntryButton("menu/zones", "Zones", FontAwesome.CLOUD);

        menuWidget.addEntrySeparator("CONFIG");
        menuWidget.addEntryButton("menu/backup", "Backups", FontAwesome.FILES_O);
        menuWidget.addEntryButton("config/search", "Config search", FontAwesome.SEARCH);
        menuWidget.addEntryButton("menu/config_push", "Mass config push", FontAwesome.PUZZLE_PIECE);

        // The expression is true when the named profile is not active. With only the default
        // profile active, the IMPORT group is added; with that profile active, all three import
        // entries are left out.
        if (this.environment.acceptsProfiles("!panopta")) {
            menuWidget.addEntrySeparator("IMPORT");
            menuWidget.addEntryButton("menu/import/basic", "Basic import", FontAwesome.FILE_TEXT);
            menuWidget.addEntryButton("menu/import/nms_sync", "NMS sync", FontAwesome.REFRESH);
            menuWidget.addEntryButton("menu/import/network_scan", "Network scan", VaadinIcons.SITEMAP);
        }

        menuWidget.addEntrySeparator("SETTINGS");
        menuWidget.addEntryButton("menu/settings/schedules", "Schedules", FontAwesome.CALENDAR);
        menuWidget.addEntryButton("menu/settings/credentials", "Credentials", FontAwesome.KEY);
        menuWidget.addEntryButton("menu/settings/notifications", "Notifications", FontAwesome.ENVELOPE);
        menuWidget.addEntryButton("menu/user_management", "User management", FontAwesome.USERS);
        menuWidget.addEntryButton("menu/settings/other_settings", "Other settings", FontAwesome.COGS);

        return menuWidget;
    }
}

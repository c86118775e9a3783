/*
 * Base class for UI views that work with a DravevanUser. Each time a view is entered, it registers
 * interceptors for system state changes, for the user's own events and for theme changes. It also
 * offers helpers to navigate, to rewrite the browser address, and to read login state, account and
 * active Spring profiles. The inner UserAuthenticationInterceptor refreshes the user on login and
 * logout events and moves the view to match the new state. ThemeController and Environment arrive
 * through setter injection, so they are null until Spring has wired the view.
 */
package net.dravevan._new.ui;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.Page;

import java.net.URI;

import lombok.NonNull;

import net.dravevan.common.ui.User;
import net.dravevan.common.ui.event.interceptor.EventInterceptor;
import net.dravevan.common.ui.event.interceptor.OwnEventIgnoringInterceptor;
import net.dravevan.common.ui.theme.ThemeChangeInterceptor;
import net.dravevan.common.ui.theme.ThemeController;
import net.dravevan.common.ui.view.AbstractBaseView;
import net.dravevan.common.ui.view.View;
import net.dravevan.data.SecurityUtils;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.system.state.DravevanStateChangedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.core.env.Profiles;

import software.pritanor.dravevan.aaa.spi.event.AbstractDravevanAAAEvent;
import software.pritanor.dravevan.aaa.spi.event.DravevanUserLoginSuccessfulEvent;
import software.pritanor.dravevan.aaa.spi.event.DravevanUserLogoutEvent;

public abstract class AbstractView extends AbstractBaseView<DravevanUser> implements View {

    private static final Logger log = LoggerFactory.getLogger(AbstractView.class);

    private static final long serialVersionUID = 3687283843315106980L;

    private ThemeController themeController;

    @Autowired
    private void setThemeController(ThemeController themeController) {
        this.themeController = themeController;
    }

    @Autowired
    private void setEnvironment(@NonNull Environment environment) {
        this.environment = environment;
    }

    private Environment environment;

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        // The base class handles entry first, and only then are the interceptors added; they use
        // getUser and the injected theme controller.
        super.enter(event);
        addEventInterceptor(new DravevanStateChangeInterceptor());
        addEventInterceptor(new OwnEventIgnoringInterceptor((User) getUser()));
        addEventInterceptor(new ThemeChangeInterceptor(getUser(), getThemeController()));
    }
    protected void setLocationUri(String viewName) {
        URI location = Page.getCurrent().getLocation();
        String uri = location.getScheme() + "://" + location.getAuthority() + "/#!" + viewName;
        // replaceState changes the address shown in the browser without reloading the page.
        Page.getCurrent().replaceState(uri);
    }

    protected void onViewRedirectRequest() {
        // An empty view name asks the navigator to resolve the default view.
        resolveView("");
    }

    protected boolean isLoggedIn() {
        return SecurityUtils.isLoggedIn();
    }

    protected SystemAccountEntity getAccount() {
        return getUser().getAccount();
    }

    protected boolean isPanoptaProfileActive(){
        return environment.acceptsProfiles(Profiles.of("panopta"));
    }

    protected ThemeController getThemeController() {
        return themeController;
    }

    protected Environment getEnvironment() {
        return environment;
    }

    private class DravevanStateChangeInterceptor implements EventInterceptor<DravevanStateChangedEvent> {
        private static final long serialVersionUID = 1093957847612975397L;

        @Override
        public boolean intercept(DravevanStateChangedEvent event) {
            onViewRedirectRequest();
            return false;
        }
    }

    public class UserAuthenticationInterceptor implements EventInterceptor<AbstractDravevanAAAEvent> {
        private static final long serialVersionUID = 8855262597457048350L;

        @Override
        public boolean intercept(AbstractDravevanAAAEvent event) {
            if (event instanceof DravevanUserLogoutEvent) {
                getUser().update();
                // After a logout the user is always refreshed, but the view is only reset to the
                // default when the logout was not caused by session expiry.
                if (!((DravevanUserLogoutEvent) event).isSessionExpired()) {
                    resolveView("");
                }
            } else if (event instanceof DravevanUserLoginSuccessfulEvent) {
                getUser().update();
                // If the user logs in while already on the dashboard, there is no navigation;
                // otherwise the view is resolved and, if the user is logged in, the address is
                // rewritten to the name of the view that actually became current.
                if (!getNavigator().getCurrentView().getViewName().equals("menu/dashboard")) {
                    resolveView("menu/dashboard");
                    if (isLoggedIn()) {
                        setLocationUri(getNavigator().getCurrentView().getViewName());
                    }
                }
            }
            return false;
        }
    }
}

/*
 * Login screen registered under the empty view name. Entering it either redirects an already
 * logged-in user, or rebuilds the form and shows a session-expired notice when the request carries
 * both the session-expired query parameter and the last-session-auth cookie. Username and password
 * are bound to a LoginDto through a bean validation binder. Clicking Login or pressing Enter
 * validates the form and calls AuthenticationSupport.login with the client address; on success it
 * loads the theme and resolves the dashboard view. The shared resultDescription layout carries
 * every status message and is hidden again as soon as either field is edited.
 */
package net.dravevan.ui.view;

import com.vaadin.data.BeanValidationBinder;
import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.Page;
import com.vaadin.server.Sizeable;
import com.vaadin.server.ThemeResource;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinResponse;
import com.vaadin.server.VaadinService;
import com.vaadin.server.VaadinSession;
import com.vaadin.server.WrappedSession;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.Image;
import com.vaadin.ui.Notification;
import com.vaadin.ui.PasswordField;

import java.net.URI;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import javax.servlet.http.Cookie;

import lombok.NonNull;

import net.dravevan._new.ui.AbstractView;
import net.dravevan.data.DravevanUser;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.h1.H1;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.event.AbstractBaseEvent;
import net.dravevan.common.ui.validator.UsernameValidator;
import net.dravevan.dto.LoginDto;
import net.dravevan.ui.support.AuthenticationSupport;
import net.dravevan.unsorted.ApplicationName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponentsBuilder;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MFormLayout;
import org.vaadin.viritin.layouts.MPanel;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.aaa.spi.event.DravevanRadiusUnreachableEvent;
import software.pritanor.dravevan.common.aaa.spi.AccountingException;

/**
 * View used for user authentication.
 */

@SpringView(name = LoginView.VIEW)
public class LoginView extends AbstractView {

    private static final Logger log = LoggerFactory.getLogger(LoginView.class);

    private static final long serialVersionUID = -3010934704949530396L;
    /**
     * The empty name makes this the view the navigator shows for an empty navigation state, and
     * navigate("") elsewhere lands here.
     */
    public static final String VIEW = "";

    /**
     * Single message area shared by enter, buildUi and onLoginConfirm; it is created once per view
     * instance and re-added by every buildUi call, so its contents are replaced rather than
     * appended before each message.
     */
    private final MCssLayout resultDescription = new MCssLayout();

    @NonNull
    private final AuthenticationSupport authenticationSupport;

    /**
     * One binder per view instance; buildUi rebinds the fields and replaces its bean on every
     * entry.
     */
    private final BeanValidationBinder<LoginDto> loginBinder = new BeanValidationBinder<>(LoginDto.class);

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        // A logged-in user never sees the form and is sent to whatever view the resolver picks for
        // the current navigator.
        if (isLoggedIn()) {
            this.navigate(getViewResolver().getViewName(this.getNavigator()));
        } else {
            super.enter(event);
            addEventInterceptor(new UserAuthenticationInterceptor());
            // Clears the previous form so re-entering the view does not stack a second panel under
            // the first.
            super.removeAllComponents();
            buildUi();

            // Must run after buildUi, because buildUi sets the message area invisible and would
            // hide the notice again.
            if (this.wasSessionExpired()) {
                log.debug("Previous session was expired.");
                resultDescription.removeAllComponents();
                resultDescription.add(new Span("Your session has expired."))
                        .add(new Br())
                        .add(new Span("You've been logged out."));
                resultDescription.setVisible(true);
            }
        }
    }

    /**
     * Returns true only when the last-session-auth cookie is present and the URL has a
     * session-expired query key. Whenever the cookie is found it is expired in the response, even
     * if the key is absent. So the notice appears once: a reload of the same URL finds no cookie
     * and returns false. No page, no request or a NullPointerException all yield false.
     */
    private boolean wasSessionExpired() {
        try {
            final Page currentPage = Page.getCurrent();

            // Without a current page there is no URL to inspect, so the check reports a fresh
            // session.
            if (Objects.isNull(currentPage)) {
                return false;
            }

            final VaadinSession vaadinSession = VaadinSession.getCurrent();
            final WrappedSession session = vaadinSession.getSession();
            log.debug("Checking session expiration for session id: '{}'", session.getId());

            // try to find the expired session specific query params
            final URI location = currentPage.getLocation();

            final MultiValueMap<String, String> queryParams =
                    UriComponentsBuilder.fromUri(location).build().getQueryParams();

            // Only the key's presence matters; "?session-expired" with no value counts the same as
            // one with a value.
            final boolean hasSessionExpiredQueryParam = queryParams.containsKey("session-expired");

            final VaadinRequest request = VaadinService.getCurrentRequest();

            if (request == null) {
                return false;
            }

            final Cookie[] cookies = request.getCookies();
            Optional<Cookie> lastSessionAuthCookieOpt = Optional.empty();
            // The servlet request gives null rather than an empty array when no cookies were sent.
            if (cookies != null) {

                lastSessionAuthCookieOpt = Arrays.stream(cookies)
                        .filter(candidate -> candidate.getName().equals("last-session-auth"))
                        .findFirst();


            }

            log.debug("Removing marker query param: '{}'", "session-expired");

            if (lastSessionAuthCookieOpt.isPresent()) {
                final Cookie cookie = lastSessionAuthCookieOpt.get();

                // expire the auth marker cookie
                cookie.setMaxAge(0);
                VaadinResponse.getCurrent().addCookie(cookie);

                log.debug("Removing auth marker cookie: '{}' from cookies", "last-session-auth");

                // return whether our session expiration query param was set
                return hasSessionExpiredQueryParam;
            }

            log.debug("Session expired check: Session is fresh.");

        } catch (NullPointerException ex) {
            // the session was probably already closed
            log.debug("An error occurred while checking session expiration cookie. Possibly due to closed session.");
        }

        return false;
    }

    @Override
    public void onEvent(AbstractBaseEvent<DravevanUser> event) {
        super.onEvent(event);

        // Radius outages arrive as events; they produce only a warning and do not block the form.
        if (event instanceof DravevanRadiusUnreachableEvent) {
            DravevanRadiusUnreachableEvent e = (DravevanRadiusUnreachableEvent) event;
            UiUtils.showSanitizedNotification("Warning", "Unable to connect to radius: " + e.getCause(), Notification.Type.WARNING_MESSAGE);
        }
    }

    private void buildUi() {

        final H1 titleLabel = new H1(ApplicationName.VALUE);


        // withStyleName and withVisible return the same resultDescription instance, so messageBox
        // is the shared field, styled and hidden anew on each build.
        MCssLayout messageBox =
                resultDescription.withStyleName("message-error")
                                 .withHeight(75, Sizeable.Unit.PIXELS)
                                 .withStyleName("text-center")
                                 .withVisible(false);


        // The ENTER shortcut lets pressing Enter in either field submit the form, sending it
        // through the same validation path as a click.
        MButton loginBtn =
                new MButton().withCaption("Login")
                             .withListener(clickEvent -> {
                                 onLoginConfirm(clickEvent);
                             })
                             .withClickShortcut(KeyCode.ENTER);

        MButton forgotPasswordBtn =
                new MButton().withCaption("Forgot password?")
                             .withStyleName("link")
                             .withListener(e -> navigate(PasswordRecoveryView.VIEW));

        // Editing either field hides the last error so a stale message does not stay next to
        // corrected input.
        MTextField username =
                new MTextField()
                        .withCaption("Name")
                        .withValueChangeListener(
                                e -> this.resultDescription.setVisible(false));

        username.setMaxLength(512);
        username.focus();

        PasswordField password = new PasswordField("Password");
        password.addValueChangeListener(e -> this.resultDescription.setVisible(false));
        password.setMaxLength(256);


         // Required check runs before the UsernameValidator, so an empty field reports "Username
         // is required" rather than the format message.
         loginBinder.forField(username)
                     .asRequired("Username is required")
                     .withValidator(new UsernameValidator("Username can consist of letters, numbers, any of the \"._-@\" characters, and it has to be 2~256 characters long"))
                     .bind(
                             bean -> bean.getUsername(),
                             (bean, fieldValue) -> bean.setUsername(fieldValue)
                     );

         loginBinder.forField(password)
                .asRequired("Password is required")
                .bind(
                        value -> value.getPassword(),
                        (bean, fieldValue) -> bean.setPassword(fieldValue)
                );

         // A fresh LoginDto per build; with setBean, field values that pass validation are written
         // straight into it, which is what onLoginConfirm reads.
         loginBinder.setBean(new LoginDto());

        MFormLayout formLayout = new MFormLayout();
        formLayout.addComponent(username);
        formLayout.addComponent(password);
        formLayout.addComponent(loginBtn);
        formLayout.addComponent(forgotPasswordBtn);


        ThemeResource themeResource = new ThemeResource("img/login_logo.png");
        Image logo = new Image(null, themeResource);

        CssLayout logoContainer = new CssLayout(logo);
        logoContainer.addStyleName("logo");

         // The panel holds the logo above a centred column of title, form and message area,
         // filling the whole view.
         add(
                new MPanel()
                        .withContent(
                                new MCssLayout()
                                    .add(logoContainer)
                                    .add(
                                            new MVerticalLayout()
                                                    .withMargin(new MarginInfo(false, true))
                                                    .add(titleLabel, Alignment.MIDDLE_CENTER)
                                                    .add(formLayout, Alignment.MIDDLE_CENTER)
                                                    .add(messageBox, Alignment.MIDDLE_CENTER)
                                                    .withUndefinedWidth()
                                    )
                                .withResponsive(true)
                                .withStyleName("align-me", "login-content")
                         )
                        .withStyleName("middle-center", "borderless")
                        .withFullSize());

         setSizeFull();

    }

    /**
     * Validates the bound fields, then tries to authenticate with the bean's credentials and the
     * user's origin address. An AccountingException produces a generic failure message, while a
     * false result produces the wrong-credentials message. Only a true result navigates away.
     */
    private void onLoginConfirm(Button.ClickEvent event) {

        // Binder validation marks the failing fields itself, so nothing more is shown and no login
        // attempt is made.
        if (loginBinder.validate().hasErrors()) {
            return;
        }

        final LoginDto loginDto = loginBinder.getBean();

        final boolean success;
        try {
            success = this.authenticationSupport.login(
                    loginDto.getUsername(),
                    loginDto.getPassword(),
                    this.getUser().getUserOrigin().getMostValuableIpAddress());
        } catch (AccountingException ex) {

            // Logs the exception class name when the exception carries no message, so the log line
            // is never just "null".
            log.warn("Authentication failed. Reason = '{}'", ex.getMessage() == null ? ex.getClass().getName() : ex.getMessage());

            resultDescription.setVisible(true);
            resultDescription.removeAllComponents();
            resultDescription.add(new Span("Login failed. Try again, please"));
            return;
        }

        // The theme is loaded before navigating. The location URI is then set from the navigator's
        // current view, so it reflects the view that resolveView actually switched to.
        if (success) {
            this.getThemeController().loadTheme();
            this.resolveView("menu/dashboard");
            this.setLocationUri(this.getNavigator().getCurrentView().getViewName());
        } else {
            resultDescription.setVisible(true);
            resultDescription.removeAllComponents();
            resultDescription.add(new Span("Wrong username or password"));
        }
    }

    public LoginView(@NonNull final AuthenticationSupport authenticationSupport) {
        this.authenticationSupport = authenticationSupport;
    }
}

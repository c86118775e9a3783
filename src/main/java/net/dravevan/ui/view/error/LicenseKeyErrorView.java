/*
 * Shows why the current license is unusable and offers a way to recover from it. On entry, or when
 * a LicenseKeyStateChangeEvent arrives, buildUi reads the current license key state, picks the
 * matching prebuilt message, and adds a fixed-height panel below it. Under the "offline-licensing"
 * profile the panel holds a reload button; otherwise it holds a key-entry widget. Every later step
 * swaps only the panel content: a progress bar, an error with "Try again", or the input again. The
 * exception is an offline failure after which the license state has changed, which rebuilds the
 * whole view.
 */
package net.dravevan.ui.view.error;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.Sizeable;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.ui.ProgressBar;

import java.io.Serializable;
import java.util.Objects;

import net.dravevan._new.ui.AbstractView;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.h1.H1;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.event.AbstractBaseEvent;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.service.pub.vaadin.VaadinSettingsService;
import net.dravevan.system.Dravevan;
import net.dravevan.ui.widget.LicenseSettingsWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;
import org.springframework.core.env.Profiles;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MPanel;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;
import software.pritanor.dravevan.licensing.spi.event.LicenseKeyStateChangeEvent;
import software.pritanor.dravevan.licensing.spi.state.LicenseKeyState;

@SpringView(name = LicenseKeyErrorView.VIEW)
public class LicenseKeyErrorView extends AbstractView {

    private static final Logger log = LoggerFactory.getLogger(LicenseKeyErrorView.class);
    private static final long serialVersionUID = -6379083361651991429L;
    public static final String VIEW = "error/license";

    /**
     * Each message layout is built once per view instance and reused by every rebuild.
     * removeAllComponents runs before buildUi on each rebuild path, so the same instance is
     * detached before it is added again.
     */
    private final MCssLayout LICENSE_KEY_ERROR_DESCRIPTION_LAYOUT = new MCssLayout()
            .add(new H1("License key error"))
            .add(new Span("Your configured license key was rejected by the licensing server."))
            .add(new Br())
            .add(new Span("The key could have been deleted from your account, or is invalid."))
            .add(new Br())
            .add(new Span("Please contact support if you believe you are seeing this page in error."))
            .add(new Br())
            .add(new Br())
            .add(new Span("Please provide a new license key to continue."))
            .add(new Br())
            .add(new Br());
    private final MCssLayout LICENSE_KEY_USAGE_EXCEEDED_DESCRIPTION_LAYOUT = new MCssLayout()
            .add(new H1("License key usage exceeded"))
            .add(new Br())
            .add(new Span("Your configured license key has more devices assigned than available on your account."))
            .add(new Br())
            .add(new Span("Please contact support if you believe you are seeing this page in error."))
            .add(new Br())
            .add(new Br())
            .add(new Span("Please purchase more licenses, or provide a new license key to continue."))
            .add(new Br())
            .add(new Br());
    private final MCssLayout LICENSE_CERTIFICATE_GENERIC_LAYOUT = new MCssLayout()
            .add(new H1("License error"))
            .add(new Br())
            .add(new Span("Internal error occur while validating license."))
            .add(new Br())
            .add(new Br())
            .add(new Span("Please contact support if you are seeing this page."))
            .add(new Br())
            .add(new Br());
    private final MCssLayout LICENSE_CERTIFICATE_LOADING_ERROR_LAYOUT = new MCssLayout()
            .add(new H1("License file is invalid"))
            .add(new Br())
            .add(new Span("Dravevan was not able to properly load your license file. This usually means the license file is invalid or corrupted."))
            .add(new Br())
            .add(new Br())
            .add(new Span("If you require help, please contact support."))
            .add(new Span("We will be glad to assist with any issues."))
            .add(new Br())
            .add(new Br());
    private final MCssLayout LICENSE_CERTIFICATE_SIGNATURE_VERIFICATION_FAILED_LAYOUT = new MCssLayout()
            .add(new H1("License file is invalid"))
            .add(new Br())
            .add(new Span("Dravevan was not able to properly validate your license file. This usually means the license file is invalid or corrupted."))
            .add(new Br())
            .add(new Br())
            .add(new Span("Please contact support if you believe you are seeing this page in error."))
            .add(new Br())
            .add(new Br());
    private final MCssLayout LICENSE_REVOKED_LAYOUT = new MCssLayout()
            .add(new H1("License revoked"))
            .add(new Br())
            .add(new Span("Your configured license file has been revoked. Please contact support if you believe you are seeing this page in error."))
            .add(new Br())
            .add(new Br())
            .add(new Span("Please provide new license file to restore Dravevan."))
            .add(new Br())
            .add(new Br());
    private final MCssLayout LICENSE_VALIDITY_FAILED_LAYOUT = new MCssLayout()
            .add(new H1("License expired"))
            .add(new Br())
            .add(new Span("Your configured license file has expired. Please contact support if you believe you are seeing this page in error."))
            .add(new Br())
            .add(new Br())
            .add(new Span("Please provide new license file to restore Dravevan."))
            .add(new Br())
            .add(new Br());
    private final MCssLayout LICENSE_SERVER_TIME_BEFORE_APP_BUILD_TIME_LAYOUT = new MCssLayout()
            .add(new H1("License check failed"))
            .add(new Br())
            .add(new Span("Server time is after than application build time."))
            .add(new Br())
            .add(new Br())
            .add(new Span("Please contact support if you believe you are seeing this page in error."))
            .add(new Br())
            .add(new Br());
    private final MCssLayout LICENSE_SERVER_TIME_BEFORE_L1_NOT_BEFORE_TIME_LAYOUT = new MCssLayout()
            .add(new H1("License check failed"))
            .add(new Br())
            .add(new Span("Server time is after than CA 'notBefore' time."))
            .add(new Br())
            .add(new Br())
            .add(new Span("Please contact support if you believe you are seeing this page in error."))
            .add(new Br())
            .add(new Br());

    /**
     * Reassigned by every buildUi call. The show and on-result methods write into it, so they work
     * only after buildUi has run at least once.
     */
    private MPanel replaceableContainer;
    private final VaadinSettingsService vaadinSettingsService;
    private final Dravevan dravevan;
    private final Environment environment;

    /**
     * State seen at the last build. onOfflineErrorResult compares against it to choose between
     * swapping the panel content and rebuilding the view.
     */
    private LicenseKeyState lastKnownLicenseKeyState;

    @Override
    public void onEvent(AbstractBaseEvent<DravevanUser> event) {
        // Widening to Object lets the instanceof compile whatever the declared relation between
        // the two event types. Any other event is ignored.
        if ((Object) event instanceof LicenseKeyStateChangeEvent) {
            // The old layout is cleared first; otherwise buildUi would add a second layout beside
            // it.
            removeAllComponents();
            buildUi();
        }
    }

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        super.enter(event);
        buildUi();
    }

    private void buildUi() {
        // Starts as an empty layout, so the OK state and any unlisted state (which only logs a
        // warning) show no message above the panel.
        MCssLayout descriptionLayout = new MCssLayout();

        this.lastKnownLicenseKeyState = dravevan.getLicenseKeyState();
        // Example: a state of LICENSE_REVOKED selects LICENSE_REVOKED_LAYOUT, headed "License
        // revoked". A state of AMOUNT_EXCEEDED selects the usage-exceeded text.
        switch (lastKnownLicenseKeyState) {
            case NOT_FOUND:
                descriptionLayout = LICENSE_KEY_ERROR_DESCRIPTION_LAYOUT;
                break;
            case AMOUNT_EXCEEDED:
                descriptionLayout = LICENSE_KEY_USAGE_EXCEEDED_DESCRIPTION_LAYOUT;
                break;
            case LICENSE_CERTIFICATE_GENERIC:
                descriptionLayout = LICENSE_CERTIFICATE_GENERIC_LAYOUT;
                break;
            case LICENSE_CERTIFICATE_LOADING_ERROR:
                descriptionLayout = LICENSE_CERTIFICATE_LOADING_ERROR_LAYOUT;
                break;
            case LICENSE_CERTIFICATE_SIGNATURE_VERIFICATION_FAILED:
                descriptionLayout = LICENSE_CERTIFICATE_SIGNATURE_VERIFICATION_FAILED_LAYOUT;
                break;
            case LICENSE_REVOKED:
                descriptionLayout = LICENSE_REVOKED_LAYOUT;
                break;
            case LICENSE_VALIDITY_FAILED:
                descriptionLayout = LICENSE_VALIDITY_FAILED_LAYOUT;
                break;
            case LICENSE_SERVER_TIME_BEFORE_APP_BUILD_TIME:
                descriptionLayout = LICENSE_SERVER_TIME_BEFORE_APP_BUILD_TIME_LAYOUT;
                break;
            case LICENSE_SERVER_TIME_BEFORE_L1_NOT_BEFORE_TIME:
                descriptionLayout = LICENSE_SERVER_TIME_BEFORE_L1_NOT_BEFORE_TIME_LAYOUT;
                break;
            case OK:
                // no-op
                break;
            default:
                log.warn("Unexpected license key state = '{}'!", lastKnownLicenseKeyState);
        }

        // The fixed 150 px height keeps the message from moving as the panel switches between the
        // input, progress bar and error contents.
        replaceableContainer = new MPanel()
                .withStyleName("borderless")
                .withHeight(150, Sizeable.Unit.PIXELS);

        MVerticalLayout layout = new MVerticalLayout()
                .withUndefinedWidth()
                .withSpacing(true)
                .withStyleName("license-error-view")
                .add(descriptionLayout.withStyleName("white-space-break"))
                .add(replaceableContainer);

        addComponents(layout);
        setComponentAlignment(layout, Alignment.MIDDLE_CENTER);
        setSizeFull();

        // The active Spring profile decides the recovery path. Offline licensing can only reload
        // the license already configured, while the other path asks for a new key.
        if (environment.acceptsProfiles(Profiles.of("offline-licensing"))) {
            showLicenseReloadButton();
        } else {
            showLicenseKeyInput();
        }
    }

    private void showLicenseReloadButton() {
        replaceableContainer.setContent(buildReloadButton());
    }

    private void showLicenseKeyInput() {
        replaceableContainer.setContent(buildLicenseKeyInput());
    }

    private void showProgressBar() {
        replaceableContainer.setContent(buildProgressBar());
    }

    private void onErrorResult(String messageHtml) {
        replaceableContainer.setContent(buildErrorResult(messageHtml));
    }

    private void onOfflineErrorResult(String messageHtml) {
        // The state is read again here because a failed reload may still have changed it.
        LicenseKeyState licenseKeyState = dravevan.getLicenseKeyState();
        // If the state is unchanged, the current message still applies and only the panel shows
        // the error. If it changed, the whole view is rebuilt so the heading matches the new
        // state.
        if (Objects.equals(lastKnownLicenseKeyState, licenseKeyState)) {
            replaceableContainer.setContent(buildOfflineErrorResult(messageHtml));
        } else {
            removeAllComponents();
            buildUi();
        }
    }

    private LicenseSettingsWidget buildLicenseKeyInput() {
        // The widget gets the ADMINISTRATOR role, an empty string and the base view's environment.
        // Its confirm event carries the key entered by the user.
        LicenseSettingsWidget licenseSettingsWidget = new LicenseSettingsWidget(Role.ADMINISTRATOR, "", getEnvironment());
        licenseSettingsWidget.setConfirmButtonCaption("Confirm");
        licenseSettingsWidget.setConfirmButtonAlignment(Alignment.MIDDLE_RIGHT);
        // The cast is needed because the listener receives the widget's general event type, while
        // onLicenseSettingsConfirm needs the license key from ConfirmEvent.
        licenseSettingsWidget.addConfirmListener(event -> onLicenseSettingsConfirm((LicenseSettingsWidget.ConfirmEvent) event));
        licenseSettingsWidget.build();

        return licenseSettingsWidget;
    }

    private Component buildReloadButton() {
        // The intersection cast makes the lambda Serializable as well as a ClickListener, so the
        // listener can be serialized with the rest of the UI.
        return new MVerticalLayout().add(new MButton().withCaption("Reload license")
                        .withListener((Button.ClickListener & Serializable) e -> reloadLicense()),
                Alignment.MIDDLE_RIGHT);
    }

    private void reloadLicense() {
        try {
            // Re-validates the configured license on behalf of the current user. A
            // ServiceException is the only failure handled here; its message becomes the panel's
            // error text.
            vaadinSettingsService.reloadLicenseKey((DravevanUser) getUser());
            // On success only a notification is shown here, and the panel keeps the reload button.
            // Any change of view then depends on onEvent receiving a state change.
            UiUtils.showSanitizedNotification("License validation",
                    "License has been validated successfully.", Notification.Type.HUMANIZED_MESSAGE);
        } catch (ServiceException e) {
            onOfflineErrorResult(e.getMessage());
        }
    }

    private Component buildProgressBar() {
        ProgressBar progressBar = new ProgressBar();
        progressBar.setIndeterminate(true);

        MLabel description = new MLabel("Validating and synchronizing license ...");
        return new MVerticalLayout()
                .withFullWidth()
                .withFullHeight()
                .add(new MHorizontalLayout()
                        .add(progressBar)
                        .add(description)
                        .withSpacing(true), Alignment.MIDDLE_CENTER);
    }

    /**
     * Same layout as buildErrorResult, except that "Try again" reloads the license directly
     * instead of returning to the key input.
     */
    private Component buildOfflineErrorResult(String messageHtml) {
        // The exception message is passed in as the label's content without further processing.
        MLabel errorLabel = new MLabel(messageHtml).withStyleName("message-error");

        MButton tryAgainButton = new MButton()
                .withCaption("Try again")
                .withStyleName("margin-top")
                .withListener((Button.ClickListener & Serializable) event -> reloadLicense());

        return new MVerticalLayout()
                .withSpacing(false)
                .withMargin(false)
                .add(errorLabel)
                .add(tryAgainButton, Alignment.MIDDLE_RIGHT);
    }

    /**
     * "Try again" only puts the key-entry widget back into the panel. The user must confirm again
     * to retry the change.
     */
    private Component buildErrorResult(String messageHtml) {
        MLabel errorLabel = new MLabel(messageHtml).withStyleName("message-error");

        MButton tryAgainButton = new MButton()
                .withCaption("Try again")
                .withStyleName("margin-top")
                .withListener((Button.ClickListener & Serializable) event -> showLicenseKeyInput());

        return new MVerticalLayout()
                .withSpacing(false)
                .withMargin(false)
                .add(errorLabel)
                .add(tryAgainButton, Alignment.MIDDLE_RIGHT);
    }

    private void onLicenseSettingsConfirm(LicenseSettingsWidget.ConfirmEvent event) {
        // A group is required because changeLicenseKey records the key against it. Without one,
        // the method fails before showing any progress.
        GroupEntity group = dravevan.getGroup();
        if (group == null) {
            throw new IllegalStateException("Group cannot be null");
        }

        try {
            // The progress bar replaces the input before the service call. On success it stays in
            // the panel; on failure onErrorResult replaces it.
            showProgressBar();
            vaadinSettingsService.changeLicenseKey(event.getLicenseKey(), group, (DravevanUser) getUser());

            UiUtils.showSanitizedNotification("License validation",
                    "License key has been validated successfully.", Notification.Type.HUMANIZED_MESSAGE);
        } catch (ServiceException e) {
            onErrorResult(e.getMessage());
        }
    }

    /**
     * All three dependencies are supplied through the constructor and never reassigned.
     */
    public LicenseKeyErrorView(final VaadinSettingsService vaadinSettingsService, final Dravevan dravevan, final Environment environment) {
        this.vaadinSettingsService = vaadinSettingsService;
        this.dravevan = dravevan;
        this.environment = environment;
    }
}

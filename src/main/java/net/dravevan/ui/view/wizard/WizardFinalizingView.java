/*
 * Runs the last stage of a setup wizard and shows its progress in a Vaadin session. On entry it
 * sends the user back to the first page with incomplete data, shows the closing screen if the
 * wizard is already done, or resets and starts it if it is idle. Wizard events arrive through
 * onEvent: a started step gets a row with a spinning progress bar, a finished step's row gets a
 * check or cross icon, and a failed step puts an error panel with buttons into the description
 * area. rowsMapping, rowsLayout and descriptionLayout are shared by buildBody, the event handlers,
 * reset and the show…Description methods. When the wizard finishes, the view tries to log in
 * automatically with the system account.
 */
package net.dravevan.ui.view.wizard;

import com.vaadin.icons.VaadinIcons;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.ExternalResource;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.spring.annotation.VaadinSessionScope;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.Link;
import com.vaadin.ui.Notification;
import com.vaadin.ui.ProgressBar;

import java.util.HashMap;
import java.util.Map;

import net.dravevan._new.ui.AbstractWizardView;
import net.dravevan.business.file.ConfigFileException;
import net.dravevan.unsorted.ErrorCode;
import net.dravevan.DravevanException;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.bold.Bold;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.h1.H1;
import net.dravevan.common.ui.components.html.icon.Icon;
import net.dravevan.common.ui.components.html.paragraph.Paragraph;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.event.AbstractBaseEvent;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.database.DatabaseException;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.system.bootstrap.wizard.Wizard;
import net.dravevan.system.bootstrap.wizard.event.WizardFinishedEvent;
import net.dravevan.system.bootstrap.wizard.event.WizardStepFinishedEvent;
import net.dravevan.system.bootstrap.wizard.event.WizardStepStartedEvent;
import net.dravevan.system.bootstrap.wizard.step.AbstractWizardStep;
import net.dravevan.ui.support.AuthenticationSupport;
import net.dravevan.ui.view.wizard.support.WizardDataStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.AccountingException;
import software.pritanor.dravevan.licensing.spi.exception.CommunicationException;
import software.pritanor.dravevan.licensing.spi.exception.LicenseKeyException;

/**
 * Main view for wizard's finalizing step
 */
@VaadinSessionScope
@SpringView(name = WizardFinalizingView.VIEW)
public class WizardFinalizingView extends AbstractWizardView {

    private static final Logger log = LoggerFactory.getLogger(WizardFinalizingView.class);
    private static final long serialVersionUID = 8450707077046501243L;

    /**
     * Closing sentence added to several database and licensing error texts.
     */
    private static final String ALTERNATIVELY_CONTACT_SUPPORT = "Alternatively, contact support if this problem persists.";

    public static final String VIEW = "wizard/finalizing";

    /**
     * Links each step to its row. onEvent looks up a finished step here, so createRow must have
     * run for that step first, either through a started event or through buildBody.
     */
    private final Map<AbstractWizardStep, WizardStepRow> rowsMapping;

    /**
     * Holds one WizardStepRow per created row, in creation order.
     */
    private final MVerticalLayout rowsLayout;
    /**
     * Area above the rows. Each show…Description method clears it and fills it with the waiting,
     * finished or error content.
     */
    private final MVerticalLayout descriptionLayout;

    private final AuthenticationSupport authenticationSupport;
    /**
     * Marked transient, so Java serialization of the view skips this field.
     */
    private final transient Wizard wizard;

    /**
     * Only builds empty containers here. The rows and the description are filled later by
     * buildBody and the event handlers.
     */
    protected WizardFinalizingView(
            AuthenticationSupport authenticationSupport,
            WizardDataStorage dataStorage,
            Wizard wizard) {

        super(dataStorage);

        rowsMapping = new HashMap<>();
        rowsLayout = (MVerticalLayout) (Object) new MVerticalLayout().withUndefinedWidth();
        descriptionLayout = (MVerticalLayout) (Object) new MVerticalLayout().withUndefinedWidth();

        this.authenticationSupport = authenticationSupport;
        this.wizard = wizard;
    }

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {

        super.enter(event);
        
        // If any earlier wizard page has incomplete data, the user is sent to the first such page
        // instead, and the wizard is not started.
        if (!dataStorage.isFullFilled()) {
            navigate(dataStorage.getFirstInvalidViewName());
            return;
        }

        // Entering again after completion shows the closing screen and tries the login again
        // instead of rerunning the wizard.
        if (wizard.isFinished()) {
            onWizardFinished();
            return;
        }

        // A fresh run starts only when the wizard is idle. A failed wizard is left as it is, so
        // its error stays until Retry or the back button resets it. reset comes before
        // completeWizard so a new run does not start on old state.
        if (!wizard.isRunning() && !wizard.isFailed() && !wizard.isFinished()) {

            wizard.reset();
            wizard.completeWizard();
        }
    }

    @Override
    public void onEvent(AbstractBaseEvent<DravevanUser> event) {

        super.onEvent(event);

        if (event instanceof WizardStepStartedEvent) {

            AbstractWizardStep step = ((WizardStepStartedEvent) event).getStep();
            // A newly started step gets a row showing the indeterminate progress bar.
            createRow(step);

        } else if (event instanceof WizardStepFinishedEvent) {

            AbstractWizardStep step = ((WizardStepFinishedEvent) event).getStep();
            // Swaps the row's progress bar for a check or cross icon. This relies on the row that
            // createRow stored for the same step.
            rowsMapping.get(step).update(step);

            if (step.isFailed()) {
                // Replaces the waiting text with the error panel for this step.
                showErrorDescription(step);
            }

        } else if (event instanceof WizardFinishedEvent) {
            onWizardFinished();
        }
    }

    /**
     * Shows the closing text first. It then logs in with the system account credentials entered
     * earlier in the wizard, passing the client's address taken from the user origin. If that
     * throws AccountingException, the error is logged and a notification is shown, and the closing
     * text stays on screen.
     */
    private void onWizardFinished() {

        // display final screen
        showWizardFinishedDescription();

        // Skips the login when a user is already logged in, for example on entering the view again
        // after a successful automatic login.
        if (!isLoggedIn()) {

            // perform log-in
            SystemAccountEntity systemAccount = dataStorage.getSystemAccount();
            String originalPassword = systemAccount.getPassword();

            try {
                authenticationSupport.login(
                    systemAccount.getUsername(),
                    originalPassword,
                    getUser().getUserOrigin().getMostValuableIpAddress());

            } catch (AccountingException e) {
                log.error("Automatic login with the system account failed", e);
                UiUtils.showSanitizedNotification("Login failed",
                    e.getMessage(),
                    Notification.Type.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Left empty because this view has no form fields to fill from storage.
     */
    @Override
    protected void displayDataFromStorage() {
    }

    @Override
    protected MCssLayout getHeaderDescriptionLayout() {
        // Fixed header text, the same whatever state the wizard is in.
        return new MCssLayout()
            .add(new H1("Finalizing wizard"))
            .add(new Br())
            .add(new Paragraph("Dravevan will now be deployed with the settings you provided in the previous Wizard steps."));
    }

    @Override
    protected Component buildBody() {

        // The rows are cleared, leaving the wizard's state intact, before the rows for
        // already-processed steps are rebuilt. A failed step among them shows its error again
        // through createRow.
        showInitDescription();
        rowsLayout.removeAllComponents();
        rowsMapping.clear();

        // create rows for steps already processed
        wizard
            .getProcessedSteps()
            .forEach(this::createRow);

        // The description area sits above the step rows, both centered. The undefined size lets
        // the body shrink to fit its content.
        return
            (Component) ((MVerticalLayout) (Object) new MVerticalLayout()
                .add(descriptionLayout, Alignment.MIDDLE_CENTER)
                .add(rowsLayout, Alignment.MIDDLE_CENTER)
                .withStyleName("wizard-body", "boot"))
                .withResponsive(true)
                .withUndefinedSize();
    }

    /**
     * Adds a row for the step and, if the step has already failed, shows its error at once.
     */
    private void createRow(AbstractWizardStep step) {

        WizardStepRow row = new WizardStepRow(step);
        // Registers the row before any finished event for the step can arrive. If the same step is
        // passed twice, the map entry is replaced but a second row is still added to the layout.
        rowsMapping.put(step, row);
        rowsLayout.add(row);

        if (step.isFailed()) {
            showErrorDescription(step);
        }
    }

    @Override
    protected void onUserConfirmation() {
    }

    /**
     * Picks the error text by the exception's class, then by its error code. toResolveViewName is
     * set only for database errors and two licensing codes, and it adds a back button. Retry is
     * added whenever the method reaches the end. The description area is cleared first, so the
     * early returns leave it empty and show no buttons.
     */
    private void showErrorDescription(AbstractWizardStep step) {

        descriptionLayout.removeAllComponents();

        MCssLayout errorDescription = new MCssLayout();

        String toResolveViewName = null;
        // The same caption is used for every error that offers the back button.
        String resolveBtnCaption = "Back to configuration";

        // Built for every error, but added only to the license-usage and invalid-key texts. The
        // style names add spacing on both sides of the link.
        Link portalLink = new Link(" Dravevan portal ", new ExternalResource("https:\\portal.vendor.example"));
        portalLink.addStyleNames("white-space-left", "white-space-right");

        // Database errors: every code, including the default branch, sends the back button to the
        // database page.
        if (step.getException() instanceof DatabaseException) {

            switch (step.getErrorCode()) {

                case DB_ACCESS_DENIED:

                    errorDescription.removeAllComponents();

                    errorDescription.add(new Span("The configured database user does have not access to the configured database."))
                        .add(new Br())
                        .add(new Span("Please fix the issue and retry."));

                    break;

                case DB_UNKNOWN_NAME:

                    errorDescription.removeAllComponents();

                    errorDescription.add(new Span("Could not connect to database - unknown database name."))
                        .add(new Br())
                        .add(new Span("Please fix database name in wizard configuration and retry."));

                    break;

                case DB_UNKNOWN_HOST:

                    errorDescription.removeAllComponents();

                    errorDescription.add(new Span("Could not connect to database - unknown database host."))
                        .add(new Br())
                        .add(new Span("Please fix database host in wizard configuration and retry."));

                    break;

                case DB_UPDATE_FAILURE:
                    errorDescription.removeAllComponents();

                    errorDescription.add(new Span("Could not upgrade the database."))
                        .add(new Br())
                        .add(new Span("Please drop and recreate the database and try again, or contact support."));

                    break;

                case DB_INVALID_USERNAME_OR_PASSWORD:

                    errorDescription.removeAllComponents();

                    errorDescription.add(new Span("Could not connect to database - incorrect username or password, or user not allowed to connect."))
                        .add(new Br())
                        .add(new Span("Please fix username and password in configuration file and retry."));

                    break;

                case DB_CONNECTION_TIMED_OUT:

                    errorDescription.removeAllComponents();

                    errorDescription.add(new Span("Could not connect to database - connection timed out."))
                        .add(new Br())
                        .add(new Span("Please make sure database connection is possible retry."))
                        .add(new Br())
                        .add(new Span(ALTERNATIVELY_CONTACT_SUPPORT));

                    break;

                case DB_CONNECTION_FAILURE:

                    errorDescription.removeAllComponents();

                    errorDescription.add(new Span("Could not connect to database."))
                        .add(new Br())
                        .add(new Span("This is most likely a database issue. Please fix the database and retry."))
                        .add(new Br())
                        .add(new Span(ALTERNATIVELY_CONTACT_SUPPORT));

                    break;

                case DB_STRUCTURE_INCONSISTENCY:

                    errorDescription.removeAllComponents();

                    errorDescription.add(new Span("Database structure is inconsistent."))
                        .add(new Br())
                        .add(new Span("Please contact support, or delete the database and restart Dravevan."));

                    break;

                case DB_CONNECTION_REFUSED:

                    errorDescription.removeAllComponents();

                    errorDescription.add(new Span("Could not connect to database - connection refused."))
                        .add(new Br())
                        .add(new Span("This is most likely a database issue. Please fix the database and retry."))
                        .add(new Br())
                        .add(new Span(ALTERNATIVELY_CONTACT_SUPPORT));

                    break;

                default:

                    errorDescription.removeAllComponents();

                    errorDescription.add(new Span("Database problem occurred."), new Br())
                        .add(new Span("Please contact support or restart Dravevan and try again."));

                    break;
            }

            toResolveViewName = "wizard/database";

        } else if (step.getException() instanceof ConfigFileException) {

            /* customised message for property port conversion failure */
            if (ErrorCode.PROP_FILE_TCP_PORT_CONVERSION_FAILURE == step.getErrorCode()) {

                // A port conversion failure shows only the exception message. Other config file
                // errors get a generic first line before the message. Neither offers a back
                // button, only Retry.
                errorDescription.removeAllComponents();
                errorDescription.add(new Span(step.getException().getMessage()));

            } else {

                errorDescription.removeAllComponents();

                errorDescription.add(new Span("Unable to save config to external properties file."), new Br())
                    .add(new Span(step.getException().getMessage()));
            }

        } else if (step.getException() instanceof LicenseKeyException
                   || step.getException() instanceof CommunicationException) {

            // Licensing errors are matched by code. Only the usage-exceeded and invalid-key cases
            // set a back target.
            switch (step.getErrorCode()) {

                case LICENSE_USAGE_EXCEEDED:

                    errorDescription.removeAllComponents();

                    errorDescription.add(new Span("License key usage exceeds total available key's licences!"))
                        .add(new Br())
                        .add(new Span("Please, visit"))
                        .add(portalLink)
                        .add(new Span("to resolve issue with your license key,"), new Br())
                        .add(new Span(" and then press 'Back to configuration' to finish the wizard."))
                        .add(new Br(), new Br())
                        .add(new Span(ALTERNATIVELY_CONTACT_SUPPORT));

                    // Points the back button to the license key page so the user can fix the key.
                    toResolveViewName = "wizard/license_key";

                    break;

                case LICENSE_REVOKED:
                case LICENSE_CERTIFICATE_GENERIC:
                case LICENSE_CERTIFICATE_LOADING_ERROR:
                case LICENSE_CERTIFICATE_SIGNATURE_VERIFICATION_FAILED:
                case LICENSE_VALIDITY_FAILED:
                case LICENSE_SERVER_TIME_BEFORE_APP_BUILD_TIME:
                case LICENSE_SERVER_TIME_BEFORE_L1_NOT_BEFORE_TIME:

                    // These codes only show a warning notification and then return. No panel or
                    // Retry button is built, so the cleared description area stays empty.
                    UiUtils.showSanitizedNotification("Warning",
                        step.getException().getMessage(),
                        Notification.Type.WARNING_MESSAGE);
                    return;

                case LICENSING_UNREACHABLE:

                    errorDescription.removeAllComponents();

                    errorDescription.add(new Span("Licensing offline..."));

                    break;

                case INVALID_LICENSE_KEY:

                    errorDescription.removeAllComponents();

                    // Shows the key the user entered in the wizard, in bold, between the two
                    // spans.
                    errorDescription.add(new Span("Provided license key"))
                        .add(new Bold(dataStorage.getLicenseKey()).withStyleName("white-space-left", "white-space-right"))
                        .add(new Span("is invalid."), new Br())
                        .add(new Span("Please, visit"))
                        .add(portalLink)
                        .add(new Span("to get your valid license key."), new Br(), new Br())
                        .add(new Span(" Press 'Back to configuration' to get back to the license key setup."))
                        .add(new Br(), new Br())
                        .add(new Span(ALTERNATIVELY_CONTACT_SUPPORT));

                    toResolveViewName = "wizard/license_key";

                    break;

                case LICENSING_SSL_FAILURE:
                    // An SSL failure returns without any message, leaving the description area
                    // empty.
                    return;

                default:
                    // An unlisted licensing code is only logged. The panel then shows just the
                    // heading, an empty text and Retry.
                    log.warn("Unhandled licensing error = '{}'", step.getErrorCode());
            }

        } else if (step.getErrorCode() == ErrorCode.TCP_SERVER_START_FAILURE) {

            // Matched by error code rather than by exception class, so this branch is reached only
            // when the exception is none of the classes above. The text ends with the message of
            // the exception's cause. Any other failure leaves errorDescription empty.
            DravevanException exception = step.getException();

            errorDescription.removeAllComponents();
            errorDescription
                .add(new Span("Core connection server failed to start."), new Br(), new Br())
                .add(new Span("Please make sure the configured port is not used by another application."))
                .add(new Br())
                .add(new Span("For more details, please check the log file."), new Br(), new Br())
                .add(new Span("Fail reason: " + exception.getCause().getMessage()));
        }

        // Buttons go in one row, aligned to the right under the error text.
        MHorizontalLayout controlsLayout = new MHorizontalLayout();

        if (toResolveViewName != null) {

            // Copied into an effectively final local so the lambda can capture it.
            String view = toResolveViewName;
            controlsLayout.add(new MButton(resolveBtnCaption)
                .withListener(event -> {

                    // Navigates away first, then clears the rows and resets the wizard. A later
                    // return to this view then sees the state left by wizard.reset, not the failed
                    // run.
                    navigate(view);
                    reset();
                }));
        }

        // Retry stays on this view: it resets everything and starts the wizard again.
        controlsLayout.add(new MButton("Retry").withListener(event -> retry()));

        // Order on screen: heading, then error text, then the button row.
        descriptionLayout.add(new H1("Wizard failed").withStyleName("text-center"), Alignment.MIDDLE_CENTER);
        descriptionLayout.add(errorDescription.withUndefinedWidth(), Alignment.MIDDLE_CENTER);
        descriptionLayout.add(controlsLayout, Alignment.MIDDLE_RIGHT);
    }

    /**
     * Waiting text, shown by buildBody and after every reset until a step fails or the wizard
     * finishes.
     */
    private void showInitDescription() {

        descriptionLayout.removeAllComponents();

        descriptionLayout.add(
            ((MCssLayout) new MCssLayout()
                .withUndefinedWidth())
                .withStyleName("text-center", "font-large")
                .add(new H1("Getting everything ready"))
                .add(new Br())
                .add(new Span("Please wait while Dravevan finishes setting up."))
                .add(new Br())
                .add(new Span("This should only take a few moments..."))
        );
    }

    /**
     * Replaces whatever the description area holds, including an earlier error panel.
     */
    private void showWizardFinishedDescription() {

        descriptionLayout.removeAllComponents();

        descriptionLayout.add(
            ((MCssLayout) new MCssLayout()
                .withUndefinedWidth())
                .withStyleName("text-center", "font-large")
                .add(new H1("All done!"))
                .add(new Br())
                .add(new Span("You will be redirected to the Dashboard momentarily."))
        );
    }

    /**
     * New rows appear again through WizardStepStartedEvent as the restarted wizard runs its steps.
     */
    private void retry() {

        reset();
        wizard.completeWizard();
    }

    /**
     * Clears the description area and all rows and map entries before resetting the wizard, so
     * rows from the old run do not mix with the new one.
     */
    private void reset() {

        showInitDescription();

        rowsLayout.removeAllComponents();
        rowsMapping.clear();

        wizard.reset();
    }

    /**
     * One row per step: a 25px slot on the left holds either an indeterminate progress bar or a
     * check or cross icon, followed by a label with the step's name key. The same ProgressBar and
     * Icon instances are reused each time update runs.
     */
    private static class WizardStepRow extends MHorizontalLayout {

        private static final long serialVersionUID = -6859832706076765565L;

        private final MCssLayout progressIndicatorLayout = new MCssLayout();
        private final ProgressBar progressBar = new ProgressBar();

        private final Icon iconLabel = new Icon();

        WizardStepRow(AbstractWizardStep step) {

            // Called before the children are added. It only fills progressIndicatorLayout, which
            // is added just below.
            update(step);

            progressIndicatorLayout.setWidth("25px");
            progressBar.setIndeterminate(true);
            progressBar.setStyleName("font-large");

            MLabel descriptionLabel = new MLabel();
            // Shows the value returned by getStepNameI18Key as it is. No lookup happens here.
            descriptionLabel.setValue(step.getStepNameI18Key());
            descriptionLabel.setStyleName("font-large");

            add(progressIndicatorLayout, Alignment.MIDDLE_CENTER);
            add(descriptionLabel, Alignment.MIDDLE_CENTER);

            setSpacing(true);
        }

        /**
         * Empties the slot, then picks what goes in it. A step that is not finished shows the
         * progress bar. A finished step shows a cross if it failed, otherwise a check. A step
         * reported as failed but not finished still shows the progress bar, because isFinished is
         * checked first.
         */
        public void update(AbstractWizardStep step) {

            progressIndicatorLayout.removeAllComponents();

            if (step.isFinished()) {

                progressIndicatorLayout.add(iconLabel);

                if (step.isFailed()) {
                    iconLabel.withIconName(VaadinIcons.CLOSE.name())
                        .withCodePoint(VaadinIcons.CLOSE.getCodepoint())
                        .withFontFamily(VaadinIcons.CLOSE.getFontFamily());
                } else {
                    iconLabel.withIconName(VaadinIcons.CHECK.name())
                        .withCodePoint(VaadinIcons.CHECK.getCodepoint())
                        .withFontFamily(VaadinIcons.CHECK.getFontFamily());
                }

            } else {
                progressIndicatorLayout.add(progressBar);
            }
        }
    }
}

/*
 * Shows the application's startup progress as one status row per boot step, with a title and a
 * description below it. On entering the view, the page is rebuilt from the boot chain and each
 * step's current state is replayed into its row. If boot has already finished, the finish text is
 * shown and "menu/dashboard" is passed to resolveView. Later boot events arrive through onEvent
 * and update the same rows and text. The step-to-row map built by buildHeader is shared by
 * handleBoot and changeRunningStepsToUnknown, so the UI must be built before any state is applied.
 * A failed step's error code chooses the message shown.
 */
package net.dravevan.ui.view;

import com.vaadin.icons.VaadinIcons;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.Responsive;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.ProgressBar;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dravevan.DravevanException;
import net.dravevan._new.ui.AbstractView;
import net.dravevan.data.DravevanUser;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.h1.H1;
import net.dravevan.common.ui.components.html.icon.Icon;
import net.dravevan.common.ui.components.html.paragraph.Paragraph;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.event.AbstractBaseEvent;
import net.dravevan.system.bootstrap.AbstractStep;
import net.dravevan.system.bootstrap.boot.Boot;
import net.dravevan.system.bootstrap.boot.BootState;
import net.dravevan.system.bootstrap.boot.event.AbstractBootEvent;
import net.dravevan.system.bootstrap.boot.event.BootFinishEvent;
import net.dravevan.system.bootstrap.boot.event.BootStepFailedEvent;
import net.dravevan.system.bootstrap.boot.event.BootStepSucceedEvent;
import net.dravevan.system.bootstrap.boot.step.ConfigFileAccessibility;
import net.dravevan.system.bootstrap.boot.step.LoggingPathAccessibility;
import net.dravevan.unsorted.ApplicationName;
import net.dravevan.unsorted.ErrorCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * Registered as the Spring view named by VIEW, and only created while the "composite" Spring
 * profile is active.
 */
@SpringView(name = BootView.VIEW)
@Profile(value = "composite")
public class BootView extends AbstractView {

    private static final Logger log = LoggerFactory.getLogger(BootView.class);

    public static final String VIEW = "boot";
    private static final long serialVersionUID = 7532151757669557083L;

    /**
     * Marked transient so it is left out when the view is serialized. It is the only source of the
     * step chain, the overall state and the wizard flag.
     */
    private final transient Boot boot;

    /**
     * The title and description are reused for the whole life of the view. showBootingDescription,
     * handleBootFinished and the error methods each replace their content instead of creating new
     * components.
     */
    private final H1 title = new H1();
    private final MCssLayout description = new MCssLayout();

    /**
     * Maps each step object to its row. It is replaced by buildHeader on every build, and
     * handleBoot looks rows up by the step instances taken from boot.getChain() or carried by
     * events.
     */
    private Map<AbstractStep, BootRow> bootRowMap;

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        super.enter(event);

        // The order of the chain sets both the row order and the order in which states are
        // replayed below.
        List<AbstractStep> bootSteps = boot.getChain();
        buildUi(bootSteps);

        // show current boot state
        for (AbstractStep bootStep : bootSteps) {
            // Replay stops at the first failed step, because handleBoot returns false only for
            // that case. For example, with steps A finished, B failed and C not started: A shows
            // SUCCESS, B shows ERROR with its message, and C, still RUNNING from its constructor,
            // is switched to UNKNOWN.
            if (!handleBoot(bootStep)) {

                changeRunningStepsToUnknown();
                break;
            }
        }

        // if boot was finished while no UI was available the event would not be handled
        // previously -> so check if at least the final state of boot is FINISH
        if (boot.getState() == BootState.FINISHED) {
            // A step that never reported finished would otherwise keep its spinner under the "has
            // started" title, so such rows are switched to UNKNOWN first.
            changeRunningStepsToUnknown();
            handleBootFinished();

            // Reached only when the state is FINISHED. onEvent's finish branch updates the text
            // but makes no such call.
            resolveView("menu/dashboard");
        }
    }

    /**
     * Starts by removing all components, so entering the view again replaces the old layout
     * instead of stacking a second copy. The header must be built before any handleBoot call,
     * because buildHeader is what creates bootRowMap.
     */
    private void buildUi(Collection<AbstractStep> bootSteps) {
        removeAllComponents();

        withStyleName("wizard");

        Component header = buildHeader(bootSteps);
        Component body = buildBody();

        MCssLayout layout = new MCssLayout(header, body);
        layout.addStyleName("custom-layout");
        Responsive.makeResponsive(layout);

        addComponent(layout);
    }

    /**
     * super.onEvent runs first for every event, and only boot events are handled here. A success
     * event re-reads the step, so the row may show RUNNING if the step is not yet finished. A
     * failure marks its row ERROR, then turns every remaining spinner into UNKNOWN. A finish event
     * does the same clean-up and then shows the finish text.
     */
    @Override
    public void onEvent(AbstractBaseEvent<DravevanUser> event) {
        super.onEvent(event);

        if (event instanceof AbstractBootEvent) {
            AbstractBootEvent bootEvent = (AbstractBootEvent) event;
            if (bootEvent instanceof BootStepSucceedEvent) {
                AbstractStep bootStep = ((BootStepSucceedEvent) bootEvent).getBootStep();
                handleBoot(bootStep);
            } else if (bootEvent instanceof BootStepFailedEvent) {
                AbstractStep bootStep = ((BootStepFailedEvent) bootEvent).getBootStep();
                handleBoot(bootStep);
                changeRunningStepsToUnknown();
            } else if (bootEvent instanceof BootFinishEvent) {
                changeRunningStepsToUnknown();
                handleBootFinished();
            }
        }
    }

    /**
     * The redirect sentence says "wizard" when boot.isWizardRequired() is true and "application"
     * otherwise. Any earlier error text in the description is removed first.
     */
    private void handleBootFinished() {
        title.withValue(ApplicationName.VALUE + " has started");
        description.removeAllComponents();
        description.add(
            new Paragraph(
                String.format("You are going to be redirected into %s in few seconds.", boot.isWizardRequired() ? "wizard" : "application")));
    }

    /**
     * Maps the step's two flags to a row state. Not finished and not failed gives RUNNING, and
     * finished but not failed gives SUCCESS; both return true. Finished and failed gives ERROR,
     * shows the error and returns false. Failed but not finished throws IllegalStateException. The
     * return value tells the replay loop in enter whether to keep going.
     */
    private boolean handleBoot(AbstractStep bootStep) {
        BootRow bootRow = bootRowMap.get(bootStep);

        if (!bootStep.isFinished() && !bootStep.isFailed()) {
            bootRow.update(BootView.RowState.RUNNING);
            return true;
        } else if (bootStep.isFinished() && !bootStep.isFailed()) {
            bootRow.update(BootView.RowState.SUCCESS);
            return true;
        } else if (bootStep.isFinished() && bootStep.isFailed()) {
            bootRow.update(BootView.RowState.ERROR);
            showError(bootStep);
            return false;
        } else {
            throw new IllegalStateException("Unknown boot state");
        }
    }

    /**
     * Only RUNNING rows change; SUCCESS and ERROR rows keep their icons. Calling this twice has no
     * further effect.
     */
    private void changeRunningStepsToUnknown() {
        for (BootView.BootRow bootRow : bootRowMap.values()) {
            if (bootRow.getRowState() == BootView.RowState.RUNNING) {
                bootRow.update(BootView.RowState.UNKNOWN);
            }
        }
    }

    /**
     * A new map is created on each call, so rows from an earlier build are dropped. Every new row
     * starts as RUNNING through the BootRow constructor. The label text is the value of
     * getStepNameI18Key exactly as returned.
     */
    private Component buildHeader(Collection<AbstractStep> bootSteps) {
        bootRowMap = new HashMap<>();
        MVerticalLayout stepsLayout = new MVerticalLayout().withUndefinedSize().withMargin(false).withStyleName("wizard-header-content");

        for (AbstractStep bootStep : bootSteps) {
            BootRow bootRow = new BootRow(bootStep.getStepNameI18Key());
            bootRowMap.put(bootStep, bootRow);
            stepsLayout.addComponent(bootRow);
        }

        // The step list and an empty background layer are siblings inside the header container.
        // The "boot" and "wizard-header" style names are added to that container.
        return new MCssLayout().add(stepsLayout)
            .add(new MCssLayout().withStyleName("wizard-header-bg"))
            .withStyleName("wizard-header")
            .withStyleName("boot")
            .withUndefinedSize();
    }

    /**
     * Because title and description are fields, each build resets them to the "is starting" text.
     * The replay in enter then overwrites them where a step failed or boot finished.
     */
    private Component buildBody() {
        title.withStyleName("text-center");
        description.withStyleName("white-space-break", "text-center").withUndefinedWidth();

        MVerticalLayout layout = new MVerticalLayout().withMargin(false)
            .add(title, Alignment.MIDDLE_CENTER)
            .add(description, Alignment.MIDDLE_CENTER)
            .withUndefinedSize()
            .withStyleName("boot")
            .withStyleName("wizard-body");

        showBootingDescription();

        return layout;
    }

    private void showBootingDescription() {
        title.withValue(ApplicationName.VALUE + " is starting...");

        description.removeAllComponents();
        description.add(new Paragraph("Please wait while " + ApplicationName.VALUE + " starts."))
            .add(new Br())
            .add(new Span("You will be automatically redirected to the startup"))
            .add(new Br())
            .add(new Span("wizard or the login page when ready."));
    }

    /**
     * The four licensing codes stop here without touching the title or description, so whatever
     * text was already shown stays. Every other code gets the failure title and a detailed
     * message.
     */
    private void showError(AbstractStep bootStep) {
        switch (bootStep.getErrorCode()) {
            case LICENSING_UNREACHABLE:
            case INVALID_LICENSE_KEY:
            case PROP_FILE_LICENSE_KEY_MISSING:
            case LICENSE_USAGE_EXCEEDED:
                break;
            default:
                title.withValue("Failed to start " + ApplicationName.VALUE);
                translateBootError(bootStep);
                break;
        }
    }

    /**
     * Clears the description and then adds the message for the code, with lines separated by Br
     * components. Some cases read data beyond the error code itself, either from the step's
     * concrete class or from its exception.
     */
    private void translateBootError(AbstractStep bootStep) {
        description.removeAllComponents();

        ErrorCode errorCode = bootStep.getErrorCode();

        switch (errorCode) {
            case PROP_FILE_INIT_FAILURE:
                // Assumes a step with this code is a ConfigFileAccessibility. Any other step type
                // makes this cast throw ClassCastException.
                ConfigFileAccessibility fileAccessibility = (ConfigFileAccessibility) bootStep;
                description.add(new Span("Could not create '" + fileAccessibility.getPath() + "' file."))
                    .add(new Br())
                    .add(new Span("Please check permissions or path availability and restart " + ApplicationName.VALUE + "."));
                break;
            case PROP_FILE_MALFORMED:
                description.add(new Span("Malformed database config - database config is not complete."))
                    .add(new Br())
                    .add(new Span("Please fix database config in configuration file and restart " + ApplicationName.VALUE + "."));
                break;
            case PROP_FILE_DB_TYPE_UNKNOWN:
                description.add(new Span("Malformed database config - unknown database type."))
                    .add(new Br())
                    .add(new Span("Please fix database type in configuration file and restart " + ApplicationName.VALUE + "."));
                break;
            case PROP_FILE_ENC_KEY_MISSING:
                description.add(new Span("Malformed database config - encryption key is missing."))
                    .add(new Br())
                    .add(
                        new Span("Please fix database encryption key in configuration file and restart " + ApplicationName.VALUE + "."));

                break;
            case PROP_FILE_LICENSE_KEY_EQUALITY:
                description.add(
                    new Span("License key stored in the external properties file does not equal to the key stored in the database."))
                    .add(new Br())
                    .add(new Span("You need to confirm or discard this change it."));
                break;
            case LOGGING_PATH_ACCESSIBILITY:
                // Assumes a step with this code is a LoggingPathAccessibility, because its logging
                // path is used in the message.
                LoggingPathAccessibility loggingPathAccessibility = (LoggingPathAccessibility) bootStep;
                description.add(new Span("Could not create logging directory '" + loggingPathAccessibility.getLoggingPath() + "'."))
                    .add(new Br())
                    .add(new Span("Please check permissions or path availability and restart " + ApplicationName.VALUE + "."));
                break;
            case DB_UNKNOWN_NAME:
                description.add(new Span("Could not connect to database - unknown database name."))
                    .add(new Br())
                    .add(new Span("Please fix database name in configuration file and restart " + ApplicationName.VALUE + "."));
                break;
            case DB_UNKNOWN_HOST:
                description.add(new Span("Could not connect to database - unknown database host."))
                    .add(new Br())
                    .add(new Span("Please fix database host in configuration file and restart " + ApplicationName.VALUE + "."));
                break;
            case DB_INVALID_USERNAME_OR_PASSWORD:
                description.add(new Span(
                    "Could not connect to database - incorrect username or password, " + "or user not allowed to connect.")).add(new Br())
                    .add(new Span(
                        "Please fix username and password" + " in configuration file and restart " + ApplicationName.VALUE + "."));
                break;
            case DB_ACCESS_DENIED:
                description.add(new Span("The configured database user does have not access to the configured database.")).add(new Br())
                    .add(new Span("Please fix the issue and restart " + ApplicationName.VALUE + "."));
                break;
            case DB_INVALID_ENC_KEY:
                description.add(new Span("Could not connect to database - invalid encryption key."))
                    .add(new Br())
                    .add(new Span("Please fix encryption key in configuration file and restart " + ApplicationName.VALUE + "."));
                break;
            case DB_DATA_MALFORMED:
                description.add(new Span("Database data validation failed."))
                    .add(new Br())
                    .add(new Span("Please contact support or delete the database and restart " + ApplicationName.VALUE
                        + " to be redirected to the setup wizard."));
                break;
            case DB_STRUCTURE_INCONSISTENCY:
                description.add(new Span("Database structure is inconsistent."))
                    .add(new Br())
                    .add(new Span("Please contact support, or delete the database and restart " + ApplicationName.VALUE
                        + " to be redirected to the setup wizard."));
                break;
            case DB_CONNECTION_REFUSED:
                description.add(new Span("Could not connect to database - connection refused."))
                    .add(new Br())
                    .add(new Span(
                        "This is most likely a database issue. Please fix the database and restart " + ApplicationName.VALUE + "."))
                    .add(new Br())
                    .add(new Span("Alternatively, contact support if this problem persists."));
                break;
            case DB_CONNECTION_TIMED_OUT:
                description.add(new Span("Could not connect to database - connection timed out."))
                    .add(new Br())
                    .add(new Span(
                        "Please make sure database connection is " + "possible and restart " + ApplicationName.VALUE + "."))
                    .add(new Br())
                    .add(new Span("Alternatively, contact support if this problem persists."));
                break;
            case DB_UPDATE_FAILURE:
                description.add(new Span("Could not upgrade the database.")).add(new Br())
                    .add(new Span("Please contact support or restart " + ApplicationName.VALUE + " and try again."));
                break;
            case DB_CONNECTION_FAILURE:
                description.add(new Span("Could not connect to database.")).add(new Br())
                    .add(new Span(
                        "This is most likely a database " + "issue. Please fix the database and restart " + ApplicationName.VALUE + "."))
                    .add(new Br())
                    .add(new Span("Alternatively, contact support if this problem persists."));
                break;
            case DB_PROBLEM:
                description.add(new Span("Database problem occurred.")).add(new Br())
                    .add(new Span("Please contact support or restart " + ApplicationName.VALUE + " and try again."));
                break;
            case INTERNAL_INITIALIZATION:
                description.add(new Span("Internal components initialization error occurred.")).add(new Br())
                    .add(new Span("Please contact support or restart " + ApplicationName.VALUE + " and try again."));
                break;
            case MIGRATION_FAILED:
                description.add(new Span("Error occurred while migrating to newer version.")).add(new Br())
                    .add(new Span("Please contact support."));
                break;
            case EXT_CERTIFICATE_ERROR:
                // This case needs the step to hold an exception, and shows that exception's own
                // message as the reason.
                DravevanException certificateException = bootStep.getException();
                description.add(new Span("Error occurred while validating external certificates.")).add(new Br())
                    .add(new Span("Fail reason: " + certificateException.getMessage()));
                break;
            case TCP_SERVER_START_FAILURE:
                // Unlike the certificate case, the reason shown comes from the exception's cause,
                // so this code needs both an exception and a cause.
                DravevanException exception = bootStep.getException();
                description.add(new Span("Core connection server failed to start.")).add(new Br()).add(new Br())
                    .add(new Span("Please make sure the configured port is not used by another application."))
                    .add(new Br())
                    .add(new Span("For more details, please check the log file.")).add(new Br()).add(new Br())
                    .add(new Span("Fail reason: " + exception.getCause().getMessage()));
                break;
            default:
                // Any code without its own case shows only the raw exception message, so such
                // steps must carry an exception.
                description.add(new Span(bootStep.getException().getMessage()));
                break;
        }
    }

    /**
     * The Boot given here is stored and read each time the view is entered or receives an event.
     */
    public BootView(final Boot boot) {
        this.boot = boot;
    }

    /**
     * One row per boot step, made of a state indicator followed by the step label. Only the
     * indicator changes when the state changes.
     */
    private static final class BootRow extends MCssLayout {

        private static final long serialVersionUID = -7598016011575565384L;

        /**
         * Holds exactly one indicator at a time, because each show method clears it before adding
         * a new one.
         */
        private final MCssLayout stateIndicatorContainer;
        /**
         * Created once per row and put back into the container each time the row returns to
         * RUNNING.
         */
        private final ProgressBar progressBar;

        /**
         * The state last passed to update. changeRunningStepsToUnknown reads it to find rows still
         * showing a spinner.
         */
        private RowState rowState;

        private BootRow(String stepDescription) {
            this.stateIndicatorContainer = new MCssLayout();
            this.progressBar = new ProgressBar();

            stateIndicatorContainer.withStyleName("boot-step-state-indicator").withUndefinedWidth();
            // Set to indeterminate so the bar animates without a progress value, because step
            // progress is never measured.
            progressBar.setIndeterminate(true);

            add(stateIndicatorContainer);
            add(new MLabel(stepDescription).withUndefinedWidth());

            withStyleName("boot-step");

            // Every new row begins as RUNNING until the replay or an event gives it another state.
            update(BootView.RowState.RUNNING);
        }

        /**
         * The state is stored before redrawing, so getRowState matches the indicator even when the
         * state has not changed.
         */
        void update(BootView.RowState state) {
            this.rowState = state;

            switch (state) {
                case ERROR:
                    showError();
                    break;
                case SUCCESS:
                    showSuccess();
                    break;
                case RUNNING:
                    showRunning();
                    break;
                case UNKNOWN:
                    showUnknown();
                    break;
                // All four RowState constants have cases above, so this branch is never reached
                // with the current enum.
                default:
                    break;
            }
        }

        private void showRunning() {
            stateIndicatorContainer.removeAllComponents();
            stateIndicatorContainer.addComponent(progressBar);
        }

        private void showError() {
            stateIndicatorContainer.removeAllComponents();
            stateIndicatorContainer.addComponent(getIcon(VaadinIcons.CLOSE));
        }

        private void showSuccess() {
            stateIndicatorContainer.removeAllComponents();
            stateIndicatorContainer.addComponent(getIcon(VaadinIcons.CHECK));
        }

        private void showUnknown() {
            stateIndicatorContainer.removeAllComponents();
            stateIndicatorContainer.addComponent(getIcon(VaadinIcons.MINUS));
        }

        /**
         * Builds a new Icon on each call from the VaadinIcons constant's name, code point and font
         * family, so rows never share one icon component.
         */
        private Icon getIcon(VaadinIcons icon) {
            return new Icon().withIconName(icon.name()).withCodePoint(icon.getCodepoint()).withFontFamily(icon.getFontFamily());
        }

        public BootView.RowState getRowState() {
            return rowState;
        }
    }

    /**
     * RUNNING shows the progress bar, ERROR a close icon, SUCCESS a check mark and UNKNOWN a minus
     * sign.
     */
    private enum RowState {
        RUNNING, ERROR, SUCCESS, UNKNOWN
    }
}

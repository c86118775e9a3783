/*
 * Base for the setup wizard's step views: it lays out a shared header and body, rebuilds a step
 * each time it is entered and moves the navigator to the next step in a fixed order. Subclasses
 * supply the header description, the body, the display of stored wizard data and the confirmation
 * action. They reach the WizardDataStorage given at construction through a protected field.
 */
package net.dravevan._new.ui;

import com.vaadin.navigator.Navigator;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;

import net.dravevan.ui.view.wizard.support.WizardDataStorage;

import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

public abstract class AbstractWizardView extends AbstractView {

    private static final long serialVersionUID = -7053443230892477115L;

    /**
     * Transient, so it is left out when the view is serialized and reads null in a deserialized
     * copy.
     */
    protected final transient WizardDataStorage dataStorage;

    protected AbstractWizardView(WizardDataStorage dataStorage) {
        this.dataStorage = dataStorage;
    }

    /**
     * Chooses the next view from the current state, in the order eula, account, database,
     * network_credentials, backup_connector, backup_schedule, license_key, finalizing;
     * wizard/finalizing or any unlisted state throws IllegalStateException.
     */
    protected void navigateNext() {
        Navigator navigator = getUI().getNavigator();
        switch (navigator.getState()) {
            case "wizard/eula":
                navigator.navigateTo("wizard/account");
                break;

            case "wizard/account":
                navigator.navigateTo("wizard/database");
                break;

            case "wizard/database":
                navigator.navigateTo("wizard/network_credentials");
                break;

            case "wizard/network_credentials":
                navigator.navigateTo("wizard/backup_connector");
                break;

            case "wizard/backup_connector":
                navigator.navigateTo("wizard/backup_schedule");
                break;

            case "wizard/backup_schedule":
                navigator.navigateTo("wizard/license_key");
                break;

            case "wizard/license_key":
                navigator.navigateTo("wizard/finalizing");
                break;

            default:
                throw new IllegalStateException(navigator.getState() + " state is not supported.");
        }
    }

    /**
     * Removing all components first keeps a repeat visit from stacking a second layout; buildUi
     * must run before displayDataFromStorage so the step's components exist when the stored data
     * is shown.
     */
    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        removeAllComponents();
        buildUi();
        displayDataFromStorage();

        super.enter(event);
        this.getViewSettingsContainer().setVisible(false);
    }

    protected abstract void onUserConfirmation();

    protected abstract void displayDataFromStorage();

    protected void buildUi() {

        withStyleName(Css.WIZARD);

        MCssLayout responsiveLayout = new MCssLayout()
                .withFullWidth().withFullHeight()
                .withResponsive(true).withStyleName("custom-layout")
                .add(buildHeader(), buildBody());

        add(responsiveLayout);
    }

    private Component buildHeader() {

        MVerticalLayout header = new MVerticalLayout().withMargin(false).withUndefinedSize().withStyleName(Css.WIZARD_HEADER);
        MCssLayout headerContentLayout = getHeaderDescriptionLayout().withStyleName(Css.WIZARD_HEADER_CONTENT);

        header.add(headerContentLayout, Alignment.MIDDLE_CENTER);
        header.add(new MCssLayout().withStyleName(Css.WIZARD_HEADER_BG));

        return header;
    }

    protected abstract MCssLayout getHeaderDescriptionLayout();

    protected abstract Component buildBody();


}

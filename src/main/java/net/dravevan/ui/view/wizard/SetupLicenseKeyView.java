/*
 * Final wizard step, where the user enters a license key. buildBody builds a LicenseSettingsWidget
 * whose confirm button reads 'Finish setup'; its confirm listener stores the event and then runs
 * onUserConfirmation. That method trims and saves the key, then asks WizardDataStorage for the
 * first view still missing data. If one is found, the user is warned and sent there; otherwise the
 * wizard moves on.
 */
package net.dravevan.ui.view.wizard;

import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.spring.annotation.VaadinSessionScope;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;

import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.ui.AbstractWizardView;
import net.dravevan.unsorted.ApplicationName;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.h1.H1;
import net.dravevan.common.ui.components.html.paragraph.Paragraph;
import net.dravevan.ui.view.wizard.support.WizardDataStorage;
import net.dravevan.ui.widget.LicenseSettingsWidget;

import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

@Slf4j
@VaadinSessionScope
@SpringView(name = SetupLicenseKeyView.VIEW)
public class SetupLicenseKeyView extends AbstractWizardView {

  private static final long serialVersionUID = 2558559185749826576L;

  public static final String VIEW = "wizard/license_key";

  private LicenseSettingsWidget licenseSettingsWidget;
  /**
   * Holds the latest confirm event from the widget; the license key is read from this event, not
   * from the widget.
   */
  private LicenseSettingsWidget.ConfirmEvent licenseWidgetConfirmEvent;

  public SetupLicenseKeyView(WizardDataStorage dataStorage) {
    super(dataStorage);
  }

  @Override
  public String getViewName() {
    return VIEW;
  }

  @Override
  protected void displayDataFromStorage() {
    if (dataStorage.getLicenseKey() != null) {
      licenseSettingsWidget.setLicenseKey(dataStorage.getLicenseKey());
    }
  }

  @Override
  protected MCssLayout getHeaderDescriptionLayout() {
    return new MCssLayout()
        .add(new H1("Final step - provide your license key"))
        .add(
            new Paragraph(
                ApplicationName.VALUE
                    + " requires a license key to run. Your license key will allow you to manage"
                    + " a certain number of devices."))
        .add(new Paragraph("You can get a free license key from license-portal.example."));
  }

  @Override
  protected Component buildBody() {
    H1 configurationTitleLabel = new H1("Enter your license key").withStyleName("text-center");

    licenseSettingsWidget = new LicenseSettingsWidget(Role.ADMINISTRATOR, "", getEnvironment());
    licenseSettingsWidget.setConfirmButtonCaption("Finish setup");
    licenseSettingsWidget.setConfirmButtonAlignment(Alignment.MIDDLE_CENTER);
    licenseSettingsWidget.build();
    licenseSettingsWidget.focus();
    licenseSettingsWidget.addConfirmListener(
        event -> {
          // The event must be stored before onUserConfirmation runs, because that method reads the
          // key from this field.
          this.licenseWidgetConfirmEvent = (LicenseSettingsWidget.ConfirmEvent) event;
          onUserConfirmation();
        });

    return new MVerticalLayout()
        .withUndefinedSize()
        .withResponsive(true)
        .withStyleName("wizard-body")
        .add(configurationTitleLabel, Alignment.MIDDLE_CENTER)
        .add(licenseSettingsWidget, Alignment.MIDDLE_CENTER)
        .withMargin(new MarginInfo(false, false, true, false));
  }

  @Override
  protected void onUserConfirmation() {
    // Surrounding whitespace is removed before saving, so ' ABC-123 ' is stored as 'ABC-123'.
    dataStorage.setLicenseKey(this.licenseWidgetConfirmEvent.getLicenseKey().trim());

    // The key is saved first so that this check sees it; a null name means every step is complete.
    String invalidViewName = this.dataStorage.getFirstInvalidViewName();
    if (invalidViewName != null) {
      UiUtils.showSanitizedNotification(
          "Unfinished wizard",
          "Fill all required information to finish wizard, please.",
          Notification.Type.WARNING_MESSAGE);
      // Navigation goes straight to the unfinished step by its view name instead of to the next
      // step.
      UI.getCurrent().getNavigator().navigateTo(invalidViewName);
    } else {
      navigateNext();
    }
  }
}

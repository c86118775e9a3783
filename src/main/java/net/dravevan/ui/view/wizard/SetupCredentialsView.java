/*
 * Wizard step that collects the network credentials kept in the shared WizardDataStorage.
 * buildBody creates the create-credentials popup first and then the grid, whose Add header button
 * is tied to that popup, and displayDataFromStorage fills the grid from storage. A confirmed popup
 * turns its DTO into a DeviceCredentialEntity that goes into both the grid and storage, while
 * Remove drops the selected rows from both, so the two lists change side by side. Continue setup
 * moves on only when storage holds at least one credential.
 */
package net.dravevan.ui.view.wizard;

import com.vaadin.data.ValueProvider;
import com.vaadin.event.ShortcutAction;
import com.vaadin.server.Sizeable;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.spring.annotation.VaadinSessionScope;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.ui.PopupView;

import java.io.Serializable;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.credentials.adapter.web.vaadin.dto.DeviceCredentialsDto;
import net.dravevan._new.ui.AbstractWizardView;
import net.dravevan._new.ui.view.credentials.CreateCredentialsPopup;
import net.dravevan.unsorted.ApplicationName;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.h1.H1;
import net.dravevan.common.ui.components.html.paragraph.Paragraph;
import net.dravevan.common.ui.widget.grid.DefinedConditions;
import net.dravevan.common.ui.widget.grid.GridDimen;
import net.dravevan.common.ui.widget.grid.InMemoryGridWidget;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.ui.view.wizard.support.WizardDataStorage;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

@Slf4j
@VaadinSessionScope
@SpringView(name = SetupCredentialsView.VIEW)
public class SetupCredentialsView extends AbstractWizardView {

  private static final long serialVersionUID = -3496192092672029304L;

  public static final String VIEW = "wizard/network_credentials";

  /**
   * Assigned in buildBody; displayDataFromStorage and the create callback both use it, so they
   * need buildBody to have run first.
   */
  private InMemoryGridWidget<DeviceCredentialEntity> gridWidget;
  private CreateCredentialsPopup createCredentialsPopup;

  @Autowired
  public SetupCredentialsView(WizardDataStorage dataStorage) {
    super(dataStorage);
  }

  @Override
  public String getViewName() {
    return VIEW;
  }

  @Override
  protected void displayDataFromStorage() {
    // A null list in storage leaves the grid empty instead of failing.
    if (dataStorage.getDeviceCredentials() != null) {
      gridWidget.addEntities(dataStorage.getDeviceCredentials());
    }
  }

  @Override
  protected MCssLayout getHeaderDescriptionLayout() {
    return new MCssLayout()
        .add(new H1("Network credentials configuration"))
        .add(
            new Paragraph(
                "Please configure the network credentials used to access the devices "
                    + "in your network. "
                    + ApplicationName.VALUE
                    + " will use these credentials to log in to your devices to backup "
                    + "their configuration."))
        .add(
            new Paragraph(
                "During device discovery, "
                    + ApplicationName.VALUE
                    + " will try each of these credentials to log in to the device, to find the "
                    + "valid credentials for that particular device."))
        .add(
            new Paragraph(
                "This configuration can be access at any time from the 'Configuration > Network "
                    + "credentials' menu after completing this setup."));
  }

  @Override
  protected Component buildBody() {
    H1 configurationTitleLabel =
        new H1("Add credentials used in your network").withStyleName("text-center");

    // Enter clicks this button; the popup visibility listener below removes and restores that
    // shortcut.
    MButton continueButton =
        new MButton("Continue setup")
            .withClickShortcut(ShortcutAction.KeyCode.ENTER)
            .withListener((Button.ClickListener & Serializable) event -> onUserConfirmation());

    // The popup must exist before buildDeviceCredentialGrid runs, because the grid's Add header
    // component is given this field; if it were built afterwards, the grid would receive null.
    this.createCredentialsPopup = new CreateCredentialsPopup();
    this.createCredentialsPopup.build();
    this.createCredentialsPopup.setCredentialsCreateConfirmListener(this::onCreateCredentialsConfirmed);
    // Enter must not trigger "Continue setup" while the create popup is open
    this.createCredentialsPopup.addPopupVisibilityListener(
        (PopupView.PopupVisibilityListener & Serializable)
            event -> {
              if (event.isPopupVisible()) {
                continueButton.removeClickShortcut();
              } else {
                // The shortcut comes back whenever the popup is hidden, including after
                // onCreateCredentialsConfirmed closes it.
                continueButton.withClickShortcut(ShortcutAction.KeyCode.ENTER);
              }
            });

    this.gridWidget = buildDeviceCredentialGrid();

    return new MVerticalLayout()
        .withStyleName("wizard-body")
        .add(configurationTitleLabel, Alignment.MIDDLE_CENTER)
        .add(gridWidget, Alignment.MIDDLE_CENTER)
        .add(new Br())
        .add(continueButton, Alignment.MIDDLE_CENTER);
  }

  private InMemoryGridWidget<DeviceCredentialEntity> buildDeviceCredentialGrid() {
    InMemoryGridWidget<DeviceCredentialEntity> grid = new InMemoryGridWidget();

    grid.getGrid()
        .addColumn(
            (ValueProvider & Serializable)
                entity -> {
                  DeviceCredentialEntity deviceCredential = (DeviceCredentialEntity) entity;
                  // A missing username shows as a dash, so the cell is never blank.
                  if (Objects.nonNull(deviceCredential.getUsername())) {
                    return deviceCredential.getUsername();
                  } else {
                    return "-";
                  }
                })
        .setId("username")
        .setMaximumWidth(200)
        .setCaption("Username");

    grid.getGrid()
        .addColumn(
            (ValueProvider & Serializable)
                entity -> {
                  DeviceCredentialEntity deviceCredential = (DeviceCredentialEntity) entity;
                  // masks every character of the password
                  if (Objects.nonNull(deviceCredential.getPassword())) {
                    // Each character matched by '.' becomes an asterisk, so only the length stays
                    // visible: 'pass1' shows as '*****'.
                    return Pattern.compile(".").matcher(deviceCredential.getPassword())
                        .replaceAll("*");
                  } else {
                    return "-";
                  }
                })
        .setId("password")
        .setMaximumWidth(200)
        .setCaption("Password");

    grid.getGrid()
        .addColumn(
            (ValueProvider & Serializable)
                entity -> ((DeviceCredentialEntity) entity).getType().getUiValue())
        .setId("type")
        .setCaption("Type");

    grid.getGrid()
        .addColumn(
            (ValueProvider & Serializable)
                entity -> ((DeviceCredentialEntity) entity).getDescription())
        .setMaximumWidth(200)
        .setId("description")
        .setCaption("Description");

    MButton addBtn = new MButton("Add");
    addBtn.focus();
    // No click listener is set on addBtn; it is handed to the grid together with the popup built
    // in buildBody.
    grid.addHeaderComponent(addBtn, this.createCredentialsPopup);

    grid.addHeaderComponent(
        new MButton("Remove")
            .withListener(
                (Button.ClickListener & Serializable)
                    event -> {
                      // Storage is updated from the current selection before the same selection is
                      // removed from the grid, which keeps both lists in step.
                      this.removeDeviceCredentialsFromDataStorage(grid.getSelectedEntities());
                      grid.removeEntities(grid.getSelectedEntities());
                    }),
        DefinedConditions.SELECTION_POSITIVE);

    grid.addSearchField(
        (deviceCredential, searchText) -> {
          // A blank or empty search shows every row; otherwise the trimmed text must occur,
          // ignoring case, in the username or the description. For example, '  ADM ' becomes 'ADM'
          // and matches the username 'admin'. StringUtils returns false for a null field, so a row
          // with neither value is hidden.
          if (StringUtils.isNotBlank(searchText)) {
            boolean accept =
                StringUtils.containsIgnoreCase(deviceCredential.getUsername(), searchText.trim());

            return accept
                || StringUtils.containsIgnoreCase(
                deviceCredential.getDescription(), searchText.trim());
          } else {
            return true;
          }
        });

    grid.withMultiSelectionModel();
    grid.setWidthFull();
    // Two GridDimen ranges are registered with the UI event bus, split between 1200 and 1201, the
    // first sized in percent and the second in pixels.
    grid.withDimens(
        super.getUiEventBus(),
        new GridDimen(0, 1200, 100, Sizeable.Unit.PERCENTAGE),
        new GridDimen(1201, Integer.MAX_VALUE, 900, Sizeable.Unit.PIXELS));
    grid.setBodyHeight(300, Sizeable.Unit.PIXELS);

    return grid;
  }

  @Override
  protected void onUserConfirmation() {
    // Validation reads storage, not the grid, so a credential counts only once
    // addDeviceCredentialToDataStorage has stored it.
    if (dataStorage.getDeviceCredentials() == null
        || dataStorage.getDeviceCredentials().isEmpty()) {
      UiUtils.showSanitizedNotification(
          "Warning",
          "At least one network credential is required.",
          Notification.Type.ASSISTIVE_NOTIFICATION);
      // Returning keeps the user on this step; navigateNext is reached only with one or more
      // stored credentials.
      return;
    }

    super.navigateNext();
  }

  private void addDeviceCredentialToDataStorage(DeviceCredentialEntity deviceCredential) {
    dataStorage.addDeviceCredentialToDataStorage(deviceCredential);
  }

  private void removeDeviceCredentialsFromDataStorage(
      Set<DeviceCredentialEntity> deviceCredentialsToRemove) {
    dataStorage.removeDeviceCredentialsFromDataStorage(deviceCredentialsToRemove);
  }

  private void onCreateCredentialsConfirmed(@NonNull DeviceCredentialsDto credential) {
    DeviceCredentialEntity deviceCredential = new DeviceCredentialEntity();
    deviceCredential.setUsername(credential.getUsername());
    deviceCredential.setPassword(credential.getPassword());
    deviceCredential.setSshKey(credential.getSshKey());
    deviceCredential.setDescription(credential.getDescription());
    deviceCredential.setType(credential.getCredentialsType());
    deviceCredential.setHighSecurityMode(credential.isHighSecurityMode());

    // Duplicates are found with the entity's equals against every grid row; a duplicate leaves the
    // popup open and changes neither the grid nor storage.
    if (gridWidget.getAllEntities().contains(deviceCredential)) {
      UiUtils.showSanitizedNotification(
          "Info", "Credentials already exists.", Notification.Type.ASSISTIVE_NOTIFICATION);
    } else {
      this.gridWidget.addEntity(deviceCredential);
      this.gridWidget.refreshRows();
      addDeviceCredentialToDataStorage(deviceCredential);
      // The popup is hidden only on success, so after a duplicate the user can edit the entry
      // without reopening it.
      this.createCredentialsPopup.setPopupVisible(false);
    }
  }
}

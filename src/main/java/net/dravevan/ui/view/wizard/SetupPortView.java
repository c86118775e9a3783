/*
 * Wizard step where an administrator sets the ports used by the backup connectors, kept in the
 * session-scoped WizardDataStorage. On entry, default connector configs are seeded into storage
 * before the base class's entry logic runs. buildBody then reads and sorts those configs, wraps
 * each in a ConnectorWidget, and groups them in a ConnectorsSettingsContainerWidget. Edits flow
 * back through each widget's binder listener, which writes the container's configs to storage
 * whenever the container validates. Continue validates once more before navigating. The
 * settingsContainerWidget field is shared by those listeners and onUserConfirmation, so buildBody
 * must assign it before any of them fire.
 */
package net.dravevan.ui.view.wizard;

import com.google.common.collect.Lists;
import com.vaadin.data.HasValue;
import com.vaadin.event.ShortcutAction;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.spring.annotation.VaadinSessionScope;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.dravevan._new.ui.AbstractWizardView;
import net.dravevan.common.ui.components.html.h1.H1;
import net.dravevan.common.ui.components.html.paragraph.Paragraph;
import net.dravevan.data.schema.connector.ConnectorConfigEntity;
import net.dravevan.ui.view.wizard.support.WizardDataStorage;
import net.dravevan.ui.widget.connector.ConnectorUtils;
import net.dravevan.ui.widget.connector.ConnectorWidget;
import net.dravevan.ui.widget.connector.ConnectorsSettingsContainerWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.core_api.shared.ConnectorType;
import software.pritanor.dravevan.common.aaa.spi.data.Role;

@VaadinSessionScope
@SpringView(name = SetupPortView.VIEW)
public class SetupPortView extends AbstractWizardView {

    private static final Logger log = LoggerFactory.getLogger(SetupPortView.class);

    public static final String VIEW = "wizard/backup_connector";
    private static final long serialVersionUID = 7344527937765005031L;

    /**
     * Assigned in buildBody after all connector widgets exist; the value-change listeners and
     * onUserConfirmation read it at event time rather than capturing it.
     */
    private ConnectorsSettingsContainerWidget settingsContainerWidget;

    @Autowired
    public SetupPortView(WizardDataStorage dataStorage) {
        super(dataStorage);
    }

    @Override
    public String getViewName() {
        return VIEW;
    }

    /**
     * Sets default connector configuration in the {@link WizardDataStorage}
     */
    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        // Seeding happens before super.enter so that storage already holds a connector list when
        // the base class's entry logic runs.
        putDefaultConnectorsToStorage();
        super.enter(event);
    }

    /**
     * Checks data storage for connectors set. If none set, adds default config for SSH, Telnet, HTTP and HTTPS to the
     * provided storage. If only two are set and neither is the HTTP or HTTPS default, adds those two.
     */
    private void putDefaultConnectorsToStorage() {
        // A null list means nothing has been stored yet, so a fresh list with the four defaults in
        // the order SSH, Telnet, HTTP, HTTPS is created.
        if (dataStorage.getConnectorConfigs() == null) {
            dataStorage.setConnectorConfigs(Lists.newArrayList(ConnectorUtils.getDefaultConfig(ConnectorType.SSH),
                    ConnectorUtils.getDefaultConfig(ConnectorType.TELNET),
                    ConnectorUtils.getDefaultConfig(ConnectorType.HTTP),
                    ConnectorUtils.getDefaultConfig(ConnectorType.HTTPS)));
        } else if (dataStorage.getConnectorConfigs().size() == 2
                && !dataStorage.getConnectorConfigs().contains(ConnectorUtils.getDefaultConfig(ConnectorType.HTTP))
                && !dataStorage.getConnectorConfigs().contains(ConnectorUtils.getDefaultConfig(ConnectorType.HTTPS))) {
            // Only a list of exactly two entries that contains neither the default HTTP nor the
            // default HTTPS config (compared with contains) is extended. For example, a stored
            // list of SSH and Telnet grows to four entries; a list of three, or one already
            // holding a default HTTP config, is left unchanged.
            List<ConnectorConfigEntity> connectors = dataStorage.getConnectorConfigs();
            connectors.add(ConnectorUtils.getDefaultConfig(ConnectorType.HTTP));
            connectors.add(ConnectorUtils.getDefaultConfig(ConnectorType.HTTPS));
            // The extended list is written back through the setter so storage ends up holding the
            // list that was changed.
            dataStorage.setConnectorConfigs(connectors);
        }
    }

    /**
     * Left empty because buildBody builds its widgets straight from the configs in storage.
     */
    @Override
    protected void displayDataFromStorage() {
    }

    @Override
    protected MCssLayout getHeaderDescriptionLayout() {
        return new MCssLayout().add(new H1("Backup connector configuration"))
                .add(new Paragraph("Here you can configure what ports each of the backup connectors use. " +
                        "You should change this if the devices in your network use non-standard ports to expose the " +
                        "services listed on this page."))
                .add(new Paragraph("If you don't understand what the things listed on this page " +
                        "are (or are not using non-standard ports on your devices) you can just continue, " +
                        "we have already pre-set the usual defaults for you!"))
                .add(new Paragraph("This configuration can be access at any time from the 'Configuration > " +
                        "Connectors' menu after completing this setup."));
    }

    @Override
    protected Component buildBody() {

        H1 configurationTitleLabel = new H1("Configure ports used in your network").withStyleName("text-center");

        List<ConnectorConfigEntity> connectorConfigs = dataStorage.getConnectorConfigs();

        // Sorting happens before the loop, so the widgets appear in the sorted order of the
        // configs.
        ConnectorUtils.sort(connectorConfigs);

        List<ConnectorWidget> builtConnectorWidgets = new ArrayList<>();

        for (ConnectorConfigEntity connectorConfig : connectorConfigs) {

            // Every widget is created with the ADMINISTRATOR role and titled with the display name
            // for the connector's type.
            ConnectorWidget connectorWidget = new ConnectorWidget(Role.ADMINISTRATOR,
                    ConnectorUtils.getConnectorName(connectorConfig.getType()));
            connectorWidget.build();
            connectorWidget.setConnectorConfig(connectorConfig);
            // Any change in any widget revalidates the whole container, not just that widget; only
            // when all widgets pass are the container's configs written to storage, so an invalid
            // edit leaves storage at the last valid state.
            connectorWidget.getBinder().addValueChangeListener((HasValue.ValueChangeListener<ConnectorConfigEntity> &
                    Serializable) valueChangeEvent -> {
                if (settingsContainerWidget.validate()) {
                    dataStorage.setConnectorConfigs(settingsContainerWidget.getConnectorConfigs());
                }
            });
            builtConnectorWidgets.add(connectorWidget);
        }

        // Assigned after the loop, once every widget exists; the listeners added above only
        // dereference it when a value changes.
        settingsContainerWidget = new ConnectorsSettingsContainerWidget(builtConnectorWidgets);

        // Enter triggers the same path as clicking, so keyboard users also go through validation.
        MButton continueButton = new MButton("Continue")
                .withClickShortcut(ShortcutAction.KeyCode.ENTER)
                .withListener((Button.ClickListener &
                        Serializable)
                        event -> onUserConfirmation());

        return new MVerticalLayout()
                .add(configurationTitleLabel, Alignment.MIDDLE_CENTER)
                .add(settingsContainerWidget, Alignment.MIDDLE_CENTER)
                .add(continueButton, Alignment.MIDDLE_CENTER)
                .withStyleName("wizard-body")
                .withUndefinedSize();
    }

    @Override
    protected void onUserConfirmation() {
        // Storage is updated before navigating so the next step sees the validated configs; when
        // validation fails the user stays on this step.
        if (settingsContainerWidget.validate()) {
            dataStorage.setConnectorConfigs(settingsContainerWidget.getConnectorConfigs());
            super.navigateNext();
        }
    }
}

/*
 * Builds the connector settings form: the config list, extended with default HTTP and HTTPS
 * entries and sorted, becomes one ConnectorWidget per entry inside a
 * ConnectorsSettingsContainerWidget, under a Save button and an optional Cancel button. The Cancel
 * handler and button alignment are read only when build runs, so they must be set before it. On
 * Save the container is validated and the chosen configs go to the single registered confirm
 * listener in a ConfirmEvent. The role disables Save for read-only users and rejects roles outside
 * the three handled.
 */
package net.dravevan.ui.widget.connector;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import lombok.NonNull;

import net.dravevan.common.ui.ConfirmListener;
import net.dravevan.common.ui.HasConfirmListener;
import net.dravevan.data.schema.connector.ConnectorConfigEntity;
import net.dravevan.ui.widget.AbstractWidget;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.core_api.shared.ConnectorType;
import software.pritanor.dravevan.common.aaa.spi.data.Role;

public class ConnectorsSettingsWidget extends AbstractWidget implements HasConfirmListener<ConnectorsSettingsWidget.ConfirmEvent> {

    private static final long serialVersionUID = 7438498940517202841L;

    /**
     * The list passed in is used and extended in place, not copied, so the caller's list gains the
     * two default entries.
     */
    private List<ConnectorConfigEntity> connectorsConfigs;

    private Alignment buttonsAlignment = Alignment.MIDDLE_LEFT;

    private Consumer<ConnectorsSettingsWidget> clickConsumer;
    private ConfirmListener<ConfirmEvent> confirmListener;

    private ConnectorsSettingsContainerWidget connectorsContainer;

    /**
     * When true, Save sends only changed configs and sends nothing if none changed; when false it
     * sends all raw configs except HTTP and HTTPS.
     */
    private boolean confirmOnlyUpdated = true;

    public ConnectorsSettingsWidget(@NonNull final Role role,
                                    @NonNull final List<ConnectorConfigEntity> connectorsConfigs) {
        super(role);

        this.withMargin(false);

        this.connectorsConfigs = connectorsConfigs;

        // Default HTTP and HTTPS entries are appended before sorting so that each gets its own
        // widget in the form.
        this.connectorsConfigs.add(ConnectorUtils.getDefaultConfig(ConnectorType.HTTP));
        this.connectorsConfigs.add(ConnectorUtils.getDefaultConfig(ConnectorType.HTTPS));
        ConnectorUtils.sort(this.connectorsConfigs);
    }

    private void onSaveConfirmed(Button.ClickEvent event) {
        // An invalid field ends the save without an event. A listener must have been registered
        // with addConfirmListener before a valid save, since it is called without a null check.
        if (connectorsContainer.validate()) {
            if (!confirmOnlyUpdated) {
                confirmListener.onConfirm(new ConfirmEvent(this, connectorsContainer.getConnectorConfigs()));

                return;
            }

            final List<ConnectorConfigEntity> updatedConfigs = connectorsContainer.getUpdatedConfigs();

            if (updatedConfigs.isEmpty()) {
                return;
            }

            confirmListener.onConfirm(new ConfirmEvent(this, updatedConfigs));
        }
    }

    public void addConfirmListener(final ConfirmListener<ConfirmEvent> confirmListener) {
        // Only one listener is held; a second call replaces the first.
        this.confirmListener = confirmListener;
    }

    public void build(@NonNull final List<ConnectorConfigEntity> entities) {
        // Repeats the constructor's steps on the new list, then rebuilds the form from it.
        this.connectorsConfigs = entities;
        this.connectorsConfigs.add(ConnectorUtils.getDefaultConfig(ConnectorType.HTTP));
        this.connectorsConfigs.add(ConnectorUtils.getDefaultConfig(ConnectorType.HTTPS));
        ConnectorUtils.sort(this.connectorsConfigs);
        this.build();
    }

    @Override
    public void build() {
        // Clears the previous form so repeated builds do not stack copies.
        this.removeAllComponents();

        final List<ConnectorWidget> builtConnectorWidgets = new ArrayList<>();

        for (ConnectorConfigEntity connectorConfig : connectorsConfigs) {
            final ConnectorWidget connectorWidget =
                    new ConnectorWidget(
                            this.getRole(),
                            ConnectorUtils.getConnectorName(connectorConfig.getType())
                    );
            // Each widget is built before its config is applied, so its fields exist when
            // setConnectorConfig fills them.
            connectorWidget.build();
            connectorWidget.setConnectorConfig(connectorConfig);

            builtConnectorWidgets.add(connectorWidget);
        }

        connectorsContainer = new ConnectorsSettingsContainerWidget(builtConnectorWidgets);

        final MButton saveButton = new MButton("Save");
        saveButton.withListener((Button.ClickListener & Serializable) this::onSaveConfirmed);

        Component buttons = saveButton;

        // The Cancel button appears only if withCancelButton was called before this build;
        // clicking it hands this widget to that consumer.
        if (Objects.nonNull(clickConsumer)) {
            buttons = new MHorizontalLayout()
                    .withUndefinedWidth()
                    .add(new MButton()
                            .withCaption("Cancel")
                            .withListener((Button.ClickListener & Serializable) event -> clickConsumer.accept(this)))
                    .add(saveButton);
        }

        this.add(
                new MVerticalLayout()
                        .withMargin(false)
                        .withFullWidth()
                        .add(connectorsContainer)
                        .add(new MVerticalLayout()
                                .withMargin(false)
                                .withStyleName("margin-top")
                                .withUndefinedWidth()
                                .add(buttons),
                        buttonsAlignment)
        );

        switch (this.getRole()) {
            case READ_ONLY:
                // READ_ONLY falls through to the shared break after disabling Save, so the form is
                // still shown; any other role throws IllegalStateException.
                saveButton.setEnabled(false);
            case ADMINISTRATOR:
            case OPERATOR:
                break;
            default:
                throw new IllegalStateException("Unsupported role = " + this.getRole().toString());
        }
    }

    public void setConnectorConfig(final ConnectorConfigEntity config) {
        // Works only after build, which creates the container.
        this.connectorsContainer.setConnectorConfig(config);
    }

    public class ConfirmEvent extends EventObject {

        private static final long serialVersionUID = -1590559340889808888L;
        /**
         * Holds the collection as given: only changed configs, or all configs except HTTP and
         * HTTPS, depending on confirmOnlyUpdated.
         */
        private final Collection<ConnectorConfigEntity> updatedConnectorConfigs;

        ConfirmEvent(final Object source, final Collection<ConnectorConfigEntity> updatedConnectorConfigs) {
            super(source);
            this.updatedConnectorConfigs = updatedConnectorConfigs;
        }

        public Collection<ConnectorConfigEntity> getUpdatedConnectorConfigs() {
            return updatedConnectorConfigs;
        }
    }

    public ConnectorsSettingsWidget withCancelButton(final Consumer<ConnectorsSettingsWidget> clickConsumer) {
        this.clickConsumer = clickConsumer;
        return this;
    }

    public ConnectorsSettingsWidget withButtonsAlignment(final Alignment alignment) {
        this.buttonsAlignment = alignment;
        return this;
    }

    /**
     * Marks if confirming should be only for connectors with updated setting or for all connector settings. If set to
     * true, any unchanged settings are not required to be sent to the backend and higher layers must handle only what
     * has been changed.
     * <p>
     * Default: TRUE
     */
    public void setConfirmOnlyUpdated(final boolean confirmOnlyUpdated) {
        this.confirmOnlyUpdated = confirmOnlyUpdated;
    }
}

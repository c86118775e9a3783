/*
 * Collects one ConnectorWidget per connector type inside a CSS layout, followed by a note on
 * entering several ports, and gathers their results back as config entities. Widgets are indexed
 * by type for targeted updates, while the layout shows them in list order. getUpdatedConfigs
 * returns only what each widget reports as changed. getConnectorConfigs returns every raw config
 * except HTTP and HTTPS. validate is meant to be checked before either.
 */
package net.dravevan.ui.widget.connector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.data.schema.connector.ConnectorConfigEntity;

import org.vaadin.viritin.layouts.MCssLayout;

import software.pritanor.core_api.shared.ConnectorType;

public class ConnectorsSettingsContainerWidget extends MCssLayout {

    private static final long serialVersionUID = -8890835757473793372L;

    /**
     * Keyed by each widget's type, so if two widgets share a type, only the later one is kept
     * here, although both are still added to the layout. HashMap iteration order, not list order,
     * decides the order of the returned configs.
     */
    private final Map<ConnectorType, ConnectorWidget> connectorWidgets = new HashMap<>(4);

    public ConnectorsSettingsContainerWidget(final List<ConnectorWidget> widgets) {
        for (ConnectorWidget widget : widgets) {
            this.connectorWidgets.put(widget.getType(), widget);

            this.add(widget);
        }

        // info notes
        this
                .add(new MCssLayout()
                        .add(new Span("Note: to add multiple ports per connector, simply separate them using a comma."))
                        .add(new Br())
                        .add(new Span("For example: '80,8000'"))
                        .withFullWidth()
                        .withStyleName("text-center")
                        .withStyleName("white-space-break")
                        .withStyleName("margin-top", "l")
                );

        this.withStyleName("connectors-settings").withResponsive(true);
    }

    void setConnectorConfig(final ConnectorConfigEntity connector) {
        // The config's type must have a widget in the map; otherwise get yields null and this call
        // throws NullPointerException.
        this.connectorWidgets.get(connector.getType()).setConnectorConfig(connector);
    }

    public List<ConnectorConfigEntity> getUpdatedConfigs() {
        final List<ConnectorConfigEntity> connectorsArray = new ArrayList<>(this.connectorWidgets.keySet().size());

        for (ConnectorWidget widget : this.connectorWidgets.values()) {
            // A null result means the widget has nothing to report, so it is left out; with no
            // changes the returned list is empty.
            final ConnectorConfigEntity updateCandidate = widget.getConnector();

            if (updateCandidate != null) {
                connectorsArray.add(updateCandidate);
            }
        }

        return connectorsArray;
    }

    public boolean validate() {
        for (ConnectorWidget connectorWidget : this.connectorWidgets.values()) {
            // Stops at the first invalid widget, so later ones are not checked; an empty container
            // counts as valid.
            if (!connectorWidget.isValid()) {
                return false;
            }
        }

        return true;
    }

    public List<ConnectorConfigEntity> getConnectorConfigs() {
        final List<ConnectorConfigEntity> connectorsArray = new ArrayList<>(this.connectorWidgets.keySet().size());

        // returns all raw configs, not only the updated ones
        for (ConnectorWidget widget : this.connectorWidgets.values()) {
            // Unlike getConnector, the raw config is taken whether or not it was changed, so
            // unchanged settings are included too.
            final ConnectorConfigEntity config = widget.getRawConnector();

            // skip missing configs and the HTTP / HTTPS connectors
            if (config == null || (config.getType() == ConnectorType.HTTP || config.getType() == ConnectorType.HTTPS)) {
                continue;
            }

            connectorsArray.add(config);
        }

        return connectorsArray;
    }

    public Map<ConnectorType, ConnectorWidget> getConnectorWidgets() {
        return connectorWidgets;
    }
}

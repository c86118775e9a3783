/*
 * Lists every group and system service from the registry, sorted by name, each with a green check
 * if running or a red cross if not. The whole list is rebuilt as one HTML table inside a single
 * label, first when the widget is built and again on every service state change event, so it shows
 * the registry as it was at the last refresh.
 */
package net.dravevan.ui.view.system.widget;

import com.vaadin.icons.VaadinIcons;
import com.vaadin.shared.ui.ContentMode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import lombok.NonNull;

import net.dravevan.common.ui.event.EventListener;
import net.dravevan.system.service.Service;
import net.dravevan.system.service.ServiceRegistry;
import net.dravevan.system.service.ServiceStateChangedEvent;
import net.dravevan.ui.widget.Refreshable;

import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MVerticalLayout;

public class ServicesListWidget extends MVerticalLayout implements EventListener<ServiceStateChangedEvent>, Refreshable {

    private static final long serialVersionUID = 4503641935140433332L;

    private final MLabel servicesLabel = new MLabel().withContentMode(ContentMode.HTML).withUndefinedWidth();
    /**
     * Marked transient so the registry is left out when this layout is serialized.
     */
    private final transient ServiceRegistry serviceRegistry;

    public ServicesListWidget(@NonNull final ServiceRegistry serviceRegistry) {
        super();
        this.serviceRegistry = serviceRegistry;
        this.add(this.servicesLabel);
        // Renders once at construction so the label has content before any event arrives.
        this.refresh();
    }

    @Override
    public void onEvent(ServiceStateChangedEvent serviceStateChangedEvent) {
        // The event's contents are not read; any state change rebuilds the whole table.
        this.refresh();
    }

    @Override
    public void refresh() {

        final StringBuilder builder = new StringBuilder();
        builder.append("<h2>Services</h2>");

        builder.append("<table cellpadding=\"5\">");
        // Group services come first, then system services; a service present in both lists gets
        // two rows.
        final List<Service> services = new ArrayList<>();
        services.addAll(this.serviceRegistry.getGroupServices());
        services.addAll(this.serviceRegistry.getSystemServices());

        // Sorting by name throws if any service name is null.
        services.sort(Comparator.comparing(Service::getName));

        for (Service service : services) {
            builder.append("<tr>");
            builder.append("<td>").append(service.getName()).append("</td>");

            builder.append("<td>");
            if (service.isRunning()) {
                builder.append("<span style=\"color:green;\">");
                builder.append(VaadinIcons.CHECK.getHtml());
                builder.append("</span>");
            } else {
                builder.append("<span style=\"color:red;\">");
                builder.append(VaadinIcons.CLOSE.getHtml());
                builder.append("</span>");
            }
            builder.append("</td>");
            builder.append("</tr>");
        }
        builder.append("</table>");
        // Replaces the label's previous HTML entirely rather than updating rows.
        this.servicesLabel.setValue(builder.toString());
    }
}

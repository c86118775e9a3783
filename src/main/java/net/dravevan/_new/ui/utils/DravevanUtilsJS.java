/*
 * Connects server-side Vaadin components to browser functions by building JavaScript call strings
 * from component ids and running them in the current page. Each helper first gives ids to
 * components that lack them, because the calls identify elements only by id. useOn attaches the
 * extension so its annotated script gets loaded; the helpers expect that script to be present
 * already. The attribute helpers queue their call inside UI.accessSynchronously, while the other
 * two call JavaScript.getCurrent directly, so every helper needs a current UI.
 */
package net.dravevan._new.ui.utils;

import com.vaadin.annotations.JavaScript;
import com.vaadin.server.AbstractClientConnector;
import com.vaadin.server.AbstractExtension;
import com.vaadin.ui.Component;
import com.vaadin.ui.UI;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import lombok.NonNull;

import net.dravevan.common.ui.util.IUtilsJS;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extending a connector loads this script. The static helpers call functions on the DravevanUtils
 * object from that script.
 */
@JavaScript("vaadin://js/src/utils/dravevan-utils.js")
public class DravevanUtilsJS extends AbstractExtension implements IUtilsJS {

    private static final Logger log = LoggerFactory.getLogger(DravevanUtilsJS.class);
    private static final long serialVersionUID = 755374324584577010L;

    /**
     * Creates a new extension on each call and attaches it to the given connector, which makes the
     * client load the annotated script.
     */
    public static void useOn(@NonNull AbstractClientConnector component) {
        final DravevanUtilsJS extension = new DravevanUtilsJS();
        extension.extend(component);
    }

    public static void syncScrollBars(@NonNull Component firstComponent, @NonNull Component secondComponent) {
        // Ids must be set before getId is read below; a component without an id would put the text
        // null into the call.
        IUtilsJS.addComponentIdIfMissing(firstComponent, secondComponent);
        com.vaadin.ui.JavaScript.getCurrent()
                .execute("DravevanUtils.syncScrollBars(" +
                        "'" + firstComponent.getId() + "', " +
                        "'" + secondComponent.getId() + "'" +
                        ");");
    }

    /**
     * Builds a comma-separated list of quoted ids. For components with ids a and b and attribute
     * x, this runs DravevanUtils.removeAttribute('x', 'a', 'b').
     */
    public static void removeAttribute(@NonNull String attribute, @NonNull Component... components) {
        final StringBuilder componentIDs = new StringBuilder();
        // The iterator walks the same component objects that receive ids on the next step, so
        // those new ids are seen when getId is read in the loop.
        final Iterator<Component> iterator = Arrays.stream(components).iterator();

        IUtilsJS.addComponentIdIfMissing(components);

        while (iterator.hasNext()) {
            final Component component = iterator.next();

            componentIDs.append("'").append(component.getId()).append("'");

            // The separator goes only between entries, so two components give 'a', 'b' with no
            // trailing comma. With no components, the call ends as removeAttribute('x', ).
            if (iterator.hasNext()) {
                componentIDs.append(", ");
            }
        }

        // The session lock is held while the call is queued for the current UI.
        UI.getCurrent().accessSynchronously(() ->
                com.vaadin.ui.JavaScript.getCurrent()
                        .execute("DravevanUtils.removeAttribute(" +
                                "'" + attribute + "', " +
                                componentIDs +
                                ")")
        );
    }

    public static void removeAttribute(@NonNull String attribute, @NonNull Collection<Component> components) {
        // Converts the collection to an array and delegates, so the ids follow the collection's
        // iteration order.
        removeAttribute(attribute, components.toArray(new Component[0]));
    }

    public static void addAttribute(@NonNull String attribute, @NonNull String value, @NonNull Collection<Component> components) {
        addAttribute(attribute, value, components.toArray(new Component[0]));
    }

    /**
     * Builds the id list the same way as removeAttribute. For attribute x, value on and ids a and
     * b, the call is DravevanUtils.addAttribute('x', 'on', 'a', 'b').
     */
    public static void addAttribute(@NonNull String attribute, @NonNull String value, @NonNull Component... components) {
        final StringBuilder componentIDs = new StringBuilder();
        final Iterator<Component> iterator = Arrays.stream(components).iterator();
        IUtilsJS.addComponentIdIfMissing(components);

        while (iterator.hasNext()) {
            final Component component = iterator.next();

            componentIDs.append("'").append(component.getId()).append("'");

            if (iterator.hasNext()) {
                componentIDs.append(", ");
            }
        }

        UI.getCurrent().accessSynchronously(() ->
                com.vaadin.ui.JavaScript.getCurrent()
                        .execute("DravevanUtils.addAttribute('" +
                                attribute + "', '" +
                                value + "', " +
                                componentIDs +
                                ")")
        );
    }

    /**
     * Passes exactly one quoted id, so a component with id a runs
     * DravevanUtils.registerDiffWidgetResizeListener('a');
     */
    public static void registerDiffWidgetResizeListener(@NonNull final Component component) {
        IUtilsJS.addComponentIdIfMissing(component);

        com.vaadin.ui.JavaScript.getCurrent()
                .execute("DravevanUtils.registerDiffWidgetResizeListener(" +
                        "'" + component.getId() + "'" +
                        ");");
    }
}

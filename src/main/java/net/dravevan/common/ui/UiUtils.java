package net.dravevan.common.ui;

import com.vaadin.server.Page;
import com.vaadin.server.SerializableConsumer;
import com.vaadin.ui.Notification;
import com.vaadin.ui.ProgressBar;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;
import com.vaadin.ui.themes.ValoTheme;

import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.html.element.AbstractHTMLElement;
import net.dravevan.common.ui.html.element.DivElement;
import net.dravevan.common.ui.html.element.TextElement;
import net.dravevan.common.ui.html.element.brs.LineBreakElement;

import org.springframework.web.util.HtmlUtils;
import org.vaadin.addons.stackpanel.StackPanel;
import org.vaadin.alump.lazylayouts.LazyVerticalLayout;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MPanel;

/**
 * Helpers shared by the screens.
 */
public final class UiUtils {

    private static final String LINE_SEPARATOR = "\\r?\\n";

    private UiUtils() {
    }

    /**
     * Shows a notification on the current page; the description is plain text and is escaped.
     */
    public static void showSanitizedNotification(String caption, String description, Notification.Type type) {
        show(caption, description == null ? null : HtmlUtils.htmlEscape(description), type);
    }

    /**
     * Shows a notification on the current page with a description built as HTML.
     */
    public static void showSanitizedNotification(String caption, AbstractHTMLElement<?> description, Notification.Type type) {
        show(caption, description.composeHTMLElement(), type);
    }

    private static void show(String caption, String descriptionHtml, Notification.Type type) {
        Page page = Page.getCurrent();
        if (page != null) {
            new Notification(HtmlUtils.htmlEscape(caption), descriptionHtml, type, true).show(page);
        }
    }

    public static void showWindow(Window window, UI ui) {
        showWindow(window, ui, true);
    }

    /**
     * Opens the window in the UI, unless it is open already, and gives it the focus.
     */
    public static void showWindow(Window window, UI ui, boolean center) {
        if (window.getParent() == null) {
            ui.addWindow(window);
        }
        if (center) {
            window.center();
        }
        window.focus();
    }

    /**
     * Runs the task in the UI's lock, from any thread; nothing happens when the UI is gone.
     */
    public static void accessUi(UI ui, Runnable task) {
        if (ui != null && ui.isAttached()) {
            ui.access(task::run);
        }
    }

    /**
     * A panel with the given caption that opens and closes when its caption is clicked. Each time
     * it opens, the listener is given the panel to fill.
     */
    public static MPanel createStackPanel(UI ui, String caption, boolean open, SerializableConsumer<MPanel> onOpened) {
        MPanel panel = new MPanel().withCaption(caption).withStyleName(ValoTheme.PANEL_WELL, "stackpanel").withFullWidth();
        StackPanel stackPanel = StackPanel.extend(panel);
        stackPanel.addToggleListener(source -> {
            if (source.isOpen()) {
                accessUi(ui, () -> onOpened.accept(panel));
            }
        });
        if (open) {
            accessUi(ui, () -> onOpened.accept(panel));
        } else {
            stackPanel.close();
        }
        return panel;
    }

    public static ProgressBar buildIndeterminateProgressBar() {
        ProgressBar progressBar = new ProgressBar();
        progressBar.setIndeterminate(true);
        return progressBar;
    }

    public static LazyVerticalLayout buildLazyVerticalLayout() {
        LazyVerticalLayout layout = new LazyVerticalLayout();
        layout.setWidth(100, com.vaadin.server.Sizeable.Unit.PERCENTAGE);
        layout.setMargin(false);
        return layout;
    }

    /**
     * The address of the view of the given name, relative to the page.
     */
    public static String getLink(String viewName) {
        return "#!" + viewName;
    }

    /**
     * Adds the text, one line at a time, with a line break between lines.
     */
    public static void addStringWithLineSeparator(DivElement element, String text) {
        String[] lines = text.split(LINE_SEPARATOR, -1);
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                element.withContent(new LineBreakElement());
            }
            element.withContent(TextElement.of(lines[i]));
        }
    }

    /**
     * Adds the text, one line at a time, with a line break between lines.
     */
    public static void addStringWithLineSeparator(MCssLayout layout, String text) {
        String[] lines = text.split(LINE_SEPARATOR, -1);
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                layout.add(new Br());
            }
            layout.add(new Span(lines[i]));
        }
    }
}

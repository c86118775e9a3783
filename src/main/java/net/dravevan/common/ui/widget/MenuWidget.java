package net.dravevan.common.ui.widget;

import com.vaadin.server.Resource;
import com.vaadin.server.ThemeResource;
import com.vaadin.ui.Button;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.Image;
import com.vaadin.ui.Label;
import com.vaadin.ui.UI;
import com.vaadin.ui.themes.ValoTheme;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import net.dravevan.common.ui.Css;

/**
 * The side menu of a UI in the Valo menu style: a logo and title, entries that open views,
 * captions that separate groups of entries, and a logout entry.
 */
public class MenuWidget extends CssLayout {

    private static final long serialVersionUID = 6071738311452998612L;

    private final Image logo = new Image();

    private final Label title = new Label();

    private final CssLayout entries = new CssLayout();

    private final Map<String, Button> entryButtons = new LinkedHashMap<>();

    public MenuWidget() {
        addStyleNames(ValoTheme.MENU_ROOT, ValoTheme.MENU_PART);

        CssLayout titleLayout = new CssLayout(logo, title);
        titleLayout.addStyleName(ValoTheme.MENU_TITLE);
        logo.addStyleName(Css.LOGO);
        logo.setVisible(false);
        title.setSizeUndefined();

        entries.addStyleName(Css.VALO_MENUITEMS);

        addComponents(titleLayout, entries);
    }

    /**
     * @param resourceId path of the logo image in the theme
     */
    public void setLogoResourceId(String resourceId) {
        logo.setSource(new ThemeResource(resourceId));
        logo.setVisible(true);
    }

    public void setTitle(String caption) {
        title.setValue(caption);
    }

    public void addEntrySpace() {
        Label space = new Label("&nbsp;", com.vaadin.shared.ui.ContentMode.HTML);
        space.addStyleName(Css.BREAK);
        entries.addComponent(space);
    }

    public void addEntrySeparator(String caption) {
        Label separator = new Label(caption);
        separator.addStyleName(ValoTheme.MENU_SUBTITLE);
        separator.setSizeUndefined();
        entries.addComponent(separator);
    }

    /**
     * Adds an entry that opens the view of the given name.
     */
    public void addEntryButton(String viewName, String caption, Resource icon) {
        Button button = new Button(caption, (Button.ClickListener & Serializable) event ->
                UI.getCurrent().getNavigator().navigateTo(viewName));
        button.setIcon(icon);
        button.setPrimaryStyleName(ValoTheme.MENU_ITEM);
        entryButtons.put(viewName, button);
        entries.addComponent(button);
    }

    /**
     * Adds the logout entry at the end of the menu.
     */
    public void enableLogout(String caption, Runnable logout) {
        Button button = new Button(caption, (Button.ClickListener & Serializable) event -> logout.run());
        button.setPrimaryStyleName(ValoTheme.MENU_ITEM);
        CssLayout container = new CssLayout(button);
        container.addStyleName(Css.LOGOUT_BTN_CONTAINER);
        addComponent(container);
    }

    /**
     * Marks the entry of the shown view as selected.
     */
    public void setSelectedEntry(String viewName) {
        entryButtons.forEach((name, button) -> {
            if (name.equals(viewName)) {
                button.addStyleName(Css.SELECTED);
            } else {
                button.removeStyleName(Css.SELECTED);
            }
        });
    }
}

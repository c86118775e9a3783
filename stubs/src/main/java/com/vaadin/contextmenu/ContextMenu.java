package com.vaadin.contextmenu;

import com.vaadin.event.ContextClickEvent;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Button;
import com.vaadin.ui.MenuBar;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;
import com.vaadin.ui.themes.ValoTheme;

import java.io.Serializable;

/**
 * Stand-in for the context menu add-on (not served by Maven Central), without client code: the
 * items are kept as {@link MenuBar.MenuItem}s of a menu bar that is never shown; opening the menu
 * shows them as a column of buttons in a small window at the given position. Choosing an item
 * runs its command and closes the window.
 */
public class ContextMenu implements Serializable {

    private final MenuBar items = new MenuBar();

    private final Window window = new Window();

    public ContextMenu(AbstractComponent parentComponent, boolean setAsMenuForParentComponent) {
        window.addStyleName("context-menu");
        window.setResizable(false);
        window.setDraggable(false);
        if (setAsMenuForParentComponent) {
            parentComponent.addContextClickListener((ContextClickEvent.ContextClickListener & Serializable)
                    event -> open(event.getClientX(), event.getClientY()));
        }
    }

    public MenuBar.MenuItem addItem(String caption, MenuBar.Command command) {
        return items.addItem(caption, command);
    }

    public void removeItems() {
        items.removeItems();
    }

    public void open(int x, int y) {
        VerticalLayout column = new VerticalLayout();
        column.setMargin(false);
        column.setSpacing(false);
        for (MenuBar.MenuItem item : items.getItems()) {
            if (!item.isVisible()) {
                continue;
            }
            Button button = new Button(item.getText(), event -> {
                window.close();
                item.getCommand().menuSelected(item);
            });
            button.addStyleNames(ValoTheme.BUTTON_BORDERLESS, ValoTheme.BUTTON_SMALL);
            button.setEnabled(item.isEnabled());
            column.addComponent(button);
        }
        window.setContent(column);
        window.setPosition(x, y);
        if (window.getParent() == null) {
            UI.getCurrent().addWindow(window);
        }
    }
}

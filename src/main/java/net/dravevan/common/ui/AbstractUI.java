package net.dravevan.common.ui;

import com.vaadin.annotations.Push;
import com.vaadin.navigator.View;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.Page;
import com.vaadin.server.VaadinRequest;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Panel;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.themes.ValoTheme;

import java.io.Serializable;
import java.util.Collection;

import net.dravevan.common.ui.components.DisplayBindNavigator;
import net.dravevan.common.ui.theme.ThemeController;
import net.dravevan.common.ui.view.AbstractBaseView;
import net.dravevan.common.ui.view.ViewResolver;
import net.dravevan.common.ui.widget.MenuWidget;

import org.springframework.beans.factory.annotation.Autowired;
import org.vaadin.spring.events.EventBus;

/**
 * Base of the application's UI: the menus beside a display in which the navigator shows the
 * views, with the shown view's settings above it. The menus are shown only to a logged-in user.
 * Browser window resizes are published on the UI's event bus. Changes made in background threads
 * through {@link UI#access} are pushed to the browser.
 */
@Push
public abstract class AbstractUI extends UI {

    private static final long serialVersionUID = -4566574981745300096L;

    @Autowired
    private DisplayBindNavigator navigator;

    @Autowired
    private ViewResolver viewResolver;

    @Autowired
    private EventBus.UIEventBus uiEventBus;

    @Autowired
    private ThemeController themeController;

    @Autowired
    private User<?> user;

    /**
     * Browser's time zone offset from UTC in milliseconds, daylight saving included.
     */
    public static int getTimezoneOffset() {
        return Page.getCurrent().getWebBrowser().getTimezoneOffset();
    }

    @Override
    protected void init(VaadinRequest request) {
        updateUserInfo(request);
        getPage().setTitle(getTitle());
        themeController.loadTheme();

        Collection<MenuWidget> menus = buildMenus();

        CssLayout viewSettingsSlot = new CssLayout();
        Panel viewDisplay = new Panel();
        viewDisplay.addStyleName(ValoTheme.PANEL_BORDERLESS);
        viewDisplay.setSizeFull();

        VerticalLayout viewContainer = new VerticalLayout(viewSettingsSlot, viewDisplay);
        viewContainer.addStyleName(Css.VIEW_CONTAINER);
        viewContainer.setMargin(false);
        viewContainer.setSpacing(false);
        viewContainer.setSizeFull();
        viewContainer.setExpandRatio(viewDisplay, 1);

        HorizontalLayout root = new HorizontalLayout();
        root.setSpacing(false);
        root.setSizeFull();
        menus.forEach(root::addComponent);
        root.addComponent(viewContainer);
        root.setExpandRatio(viewContainer, 1);
        setContent(root);

        navigator.init(this, viewDisplay);
        navigator.addViewChangeListener(new ViewChangeListener() {

            private static final long serialVersionUID = 7403167651300908616L;

            @Override
            public boolean beforeViewChange(ViewChangeEvent event) {
                return true;
            }

            @Override
            public void afterViewChange(ViewChangeEvent event) {
                boolean loggedIn = !user.getPrincipals().isEmpty();
                menus.forEach(menu -> {
                    menu.setVisible(loggedIn);
                    menu.setSelectedEntry(event.getViewName());
                });
                root.setStyleName(loggedIn ? Css.MENU_DISPLAY : Css.SINGLE_DISPLAY);

                viewSettingsSlot.removeAllComponents();
                View view = event.getNewView();
                if (view instanceof AbstractBaseView) {
                    viewSettingsSlot.addComponent(((AbstractBaseView<?>) view).getViewSettingsContainer());
                }
            }
        });

        getPage().addBrowserWindowResizeListener((Page.BrowserWindowResizeListener & Serializable)
                event -> uiEventBus.publish(this, event));
    }

    @Override
    public DisplayBindNavigator getNavigator() {
        return navigator;
    }

    protected ViewResolver getViewResolver() {
        return viewResolver;
    }

    /**
     * Title of the browser page.
     */
    protected abstract String getTitle();

    protected abstract Collection<MenuWidget> buildMenus();

    /**
     * Records who the UI is shown to and where the request came from.
     */
    protected abstract void updateUserInfo(VaadinRequest request);
}

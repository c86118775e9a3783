package net.dravevan.common.ui.widget;

import net.dravevan.common.ui.Css;
import net.dravevan.common.ui.User;
import net.dravevan.common.ui.theme.ThemeController;

import org.vaadin.teemu.switchui.Switch;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MHorizontalLayout;

/**
 * A switch between the light and the dark theme.
 *
 * @param <U> type of the user whose choice is kept
 */
public class DarkThemeSwitchWidget<U extends User<U>> extends MHorizontalLayout {

    private static final long serialVersionUID = -3604690219606813212L;

    public DarkThemeSwitchWidget(ThemeController themeController) {
        super();
        Switch darkSwitch = new Switch();
        darkSwitch.setValue(themeController.isDarkTheme());
        darkSwitch.addValueChangeListener(event -> {
            if (event.isUserOriginated()) {
                themeController.setDarkTheme(event.getValue());
            }
        });
        withMargin(false).withUndefinedWidth().withStyleName(Css.DARK_THEME_SWITCH)
                .add(new MLabel("Dark theme").withUndefinedWidth(), darkSwitch);
    }
}

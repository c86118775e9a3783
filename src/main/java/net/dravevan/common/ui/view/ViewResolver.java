package net.dravevan.common.ui.view;

import net.dravevan.common.ui.components.DisplayBindNavigator;

/**
 * Decides which view a UI shows.
 */
public interface ViewResolver {

    String getViewName(DisplayBindNavigator navigator);
}

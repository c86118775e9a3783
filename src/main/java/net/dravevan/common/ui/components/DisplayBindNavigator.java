package net.dravevan.common.ui.components;

import com.vaadin.spring.navigator.SpringNavigator;

import net.dravevan.common.ui.view.View;
import net.dravevan.common.ui.view.ViewResolver;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * The navigator of a UI, bound by the UI to the display that shows its views. It finds the views
 * among the Spring views.
 */
public class DisplayBindNavigator extends SpringNavigator {

    private static final long serialVersionUID = -3389545412593151452L;

    @Autowired
    private ViewResolver viewResolver;

    /**
     * @return the view shown, or null before the first navigation
     */
    @Override
    public View getCurrentView() {
        com.vaadin.navigator.View view = super.getCurrentView();
        return view instanceof View ? (View) view : null;
    }

    /**
     * A state that names no view, or a view that the current state refuses (a reload or a typed
     * address), shows the view that the resolver picks for the current state instead.
     */
    @Override
    public void navigateTo(String navigationState) {
        try {
            super.navigateTo(navigationState);
        } catch (IllegalArgumentException noViewMayBeShown) {
            super.navigateTo(viewResolver.getViewName(this));
        }
    }
}

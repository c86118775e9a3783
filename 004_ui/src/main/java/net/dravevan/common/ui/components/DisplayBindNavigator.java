package net.dravevan.common.ui.components;

import com.vaadin.spring.navigator.SpringNavigator;

import net.dravevan.common.ui.view.View;

/**
 * The navigator of a UI, bound by the UI to the display that shows its views. It finds the views
 * among the Spring views.
 */
public class DisplayBindNavigator extends SpringNavigator {

    private static final long serialVersionUID = -3389545412593151452L;

    /**
     * @return the view shown, or null before the first navigation
     */
    @Override
    public View getCurrentView() {
        com.vaadin.navigator.View view = super.getCurrentView();
        return view instanceof View ? (View) view : null;
    }
}

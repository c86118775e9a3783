package net.dravevan.common.ui.view;

/**
 * A navigator view that knows the name it is registered under.
 */
public interface View extends com.vaadin.navigator.View {

    String getViewName();
}

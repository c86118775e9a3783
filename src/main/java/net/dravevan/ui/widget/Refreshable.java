package net.dravevan.ui.widget;

import com.vaadin.ui.Component;

/**
 * Interface for UI components which can be refreshed.
 */
public interface Refreshable extends Component {

    /**
     * This brings the component's displayed content up to date.
     */
    void refresh();
}

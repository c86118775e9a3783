package net.dravevan.common.ui.widget;

import com.vaadin.ui.ComboBox;

/**
 * The application's combo box.
 *
 * @param <T> type of the items
 */
public class FComboBox<T> extends ComboBox<T> {

    private static final long serialVersionUID = 4460924296916369651L;

    public FComboBox() {
        super();
    }

    public FComboBox(String caption) {
        super(caption);
    }
}

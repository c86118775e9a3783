/*
 * A UI component that loads, returns and validates one database config of type T.
 */
package net.dravevan.ui.widget.database;

import com.vaadin.ui.Component;

import net.dravevan.data.database.config.AbstractDatabaseConfig;

public interface HasDatabaseConfiguration<T extends AbstractDatabaseConfig> extends Component {

    T getConfig();

    void setConfig(final T config);

    boolean isValid();
}

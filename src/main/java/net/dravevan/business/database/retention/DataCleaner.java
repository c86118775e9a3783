/*
 * Contract for retention clean-up: given its settings, delete expired data and return the number
 * deleted.
 */
package net.dravevan.business.database.retention;

import java.text.SimpleDateFormat;

import net.dravevan.data.schema.AbstractRetention;

public interface DataCleaner<T extends AbstractRetention> {

    // The DateFormat is not threadsafe
    SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    Integer cleanUpData(T retention);

}

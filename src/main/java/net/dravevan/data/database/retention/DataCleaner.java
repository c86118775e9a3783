/*
 * Contract for applying one retention setting type and returning the deleted count, with a shared
 * log date format.
 */
package net.dravevan.data.database.retention;

import java.text.SimpleDateFormat;

import net.dravevan.data.schema.AbstractRetention;

public interface DataCleaner<T extends AbstractRetention> {

    SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    Long cleanUpData(T retention);

}

package net.dravevan.common.ui;

import java.io.Serializable;

/**
 * Takes the text of an object, for example to sort objects by it.
 *
 * @param <T> type of the object
 */
@FunctionalInterface
public interface StringExtractor<T> extends Serializable {

    String extract(T object);
}

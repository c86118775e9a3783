/*
 * Exposes the application name as one shared static string.
 */
package net.dravevan.unsorted;

public final class ApplicationName {

    public static String VALUE = "Dravevan";
}

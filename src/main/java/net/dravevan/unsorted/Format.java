/*
 * Shared date patterns: a readable 12-hour form, and a 24-hour form without spaces or colons for
 * file names.
 */
package net.dravevan.unsorted;

public interface Format {

    String DATE = "EEE, d MMM yyyy, hh:mm aaa";
    String FILE_DATE = "yyyy-MM-dd_HH-mm";

}

/*
 * Holds a line-count threshold of 100000 for treating backups as large.
 */
package net.dravevan.unsorted;

public class LimitConstants {

    public static final int LARGE_BACKUP_LINES_LIMIT = 100000;

}

/*
 * String keys named group, db-config and license-key, shared as constants across the boot package.
 */
package net.dravevan.system.bootstrap.boot;

public class BootConstants {

    public static final String GROUP = "group";

    public static final String DB_CONFIG = "db-config";
    public static final String LICENSE_KEY = "license-key";
}

/*
 * Holds classpath-relative image paths for the menu logo and the comment icon.
 */
package net.dravevan.ui.theme;

public final class ThemeResourceConstants {

    public static final String MENU_LOGO = "img/logo.png";

    public static final String COMMENT_IMG = "img/comment.png";
}

/*
 * Shared HTML constants: a non-breaking-space entity and the prefixes marking default, inserted
 * and deleted rows.
 */
package net.dravevan.business.diff;

public class AbstractHtmlUtils {

    public static final String EMPTY_HTML_CHAR = "&nbsp;";

    protected static final String DEFAULT_ROW_PREFIX_CHAR = EMPTY_HTML_CHAR;
    protected static final String INSERT_ROW_PREFIX_CHAR = "+";
    protected static final String DELETE_ROW_PREFIX_CHAR = "-";
}

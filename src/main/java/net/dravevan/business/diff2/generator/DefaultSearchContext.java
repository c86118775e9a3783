/*
 * An empty implementation of SearchContext that adds no state or behavior.
 */
package net.dravevan.business.diff2.generator;

public class DefaultSearchContext implements SearchContext {
}

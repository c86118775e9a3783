/*
 * An empty marker interface that bounds the context type SearchEngine accepts.
 */
package net.dravevan.business.diff2.generator;

public interface SearchContext {
}

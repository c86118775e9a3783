/*
 * The empty result type that SearchEngine.search returns, holding no fields or methods.
 */
package net.dravevan.business.diff2.generator;

public class SearchResult {
}
